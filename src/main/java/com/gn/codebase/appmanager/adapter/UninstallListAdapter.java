/*
 * Backs the uninstall list, where each row shows the app's label, its icon and a secondary line
 * chosen by mode, with sizes fetched on demand when unknown. The row's button goes through
 * UninstallButtonClickListener to onItemAction, which starts the system delete screen. Tapping the
 * row itself opens the detail screen through AppDetailClickListener. Both report back to the
 * activity with the row position as the request code, and removeApp or updateSize then change the
 * row matched by its getVersionName value.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.apps.AppIconLoader;
import com.gn.clean.codebase.apps.AppSizeLoader;
import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.a.EmptyAdapter;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class UninstallListAdapter extends EmptyAdapter implements
		ItemActionListener {

	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Package-private so that AppDetailClickListener can read the app of a tapped row.
	 */
	ArrayList<AppInfo> apps;

	/**
	 * Selects the secondary text in onBindViewHolder. setMode does not notify, so visible rows
	 * keep their old text until they are rebound.
	 */
	private int mode;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public UninstallListAdapter(Activity activity, ArrayList<AppInfo> apps) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.apps = apps;
		this.setHasStableIds(true);
	}

	public ArrayList<AppInfo> getApps() {
		return apps;
	}

	/**
	 * Requires a non-null list. Like the total that loadApps sums, a row with an unknown size
	 * (negative) adds nothing. For example, sizes 100 and -1 give 100.
	 */
	public long getTotalSize() {
		long size = 0;
		for (AppInfo appInfo : apps) {
			if (appInfo.getSize() > 0) {
				size += appInfo.getSize();
			}
		}

		return size;
	}

	/**
	 * Removes only the first row whose getVersionName matches and animates that single removal. A
	 * missing package changes nothing, and the list must not be null.
	 */
	public void removeApp(String packageName) {
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = apps.get(i);
			if (app.getVersionName().equals(packageName)) {
				apps.remove(i);
				notifyItemRemoved(i);
				break;
			}
		}
	}

	/**
	 * Does the same update as the move list's updateSize: it stores the size and its formatted
	 * text, redraws all rows and reports whether a row matched. Unlike that version, this one
	 * requires a non-null list.
	 */
	public boolean updateSize(String packageName, long size) {
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = apps.get(i);
			if (app.getVersionName().equals(packageName)) {
				app.setSize(size);
				app.setDataPath(FileSizeFormatter.formatSize(app.getSize()));
				notifyDataSetChanged();
				return true;
			}
		}

		return false;
	}

	@Override
	public int getItemCount() {
		return (apps == null) ? 0 : apps.size();
	}

	@Override
	public long getItemId(int position) {
		// Uses each AppInfo's hashCode as the stable id that setHasStableIds in the constructor
		// declares.
		return (apps == null) ? 0 : apps.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	/**
	 * Not static, so the listeners can be given the enclosing adapter through
	 * UninstallListAdapter.this.
	 */
	class UninstallViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView primaryText;
		TextView secondaryText;
		Button actionButton;
		ItemActionListener actionListener;

		public UninstallViewHolder(View itemView, UninstallListAdapter actionListener) {
			super(itemView);
			this.actionListener = actionListener;
			icon = (ImageView) itemView.findViewById(R.id.list_item_icon_app);
			primaryText = (TextView) itemView.findViewById(R.id.list_item_primary_app);
			secondaryText = (TextView) itemView.findViewById(R.id.list_item_secondary_app);
			actionButton = (Button) itemView.findViewById(R.id.list_item_app_btn);
			actionButton.setOnClickListener(new UninstallButtonClickListener(this, UninstallListAdapter.this));
			// Tapping the whole row opens the detail screen, while only the button starts the
			// uninstall.
			itemView.setOnClickListener(new AppDetailClickListener(this,UninstallListAdapter.this,itemView));
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                                  int viewType) {
		View view = inflater.inflate(R.layout.layout_list_item_app, parent, false);
		return new UninstallViewHolder(view,this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof UninstallViewHolder) {
			String versionName = apps.get(position).getVersionName();

			((UninstallViewHolder) holder).primaryText.setText(apps.get(position).getLabel());
			// mode 2 shows the install date kept in category, mode 3 the last-used time kept in
			// packageName, otherwise the size
			if (mode == 2) {
				((UninstallViewHolder) holder).secondaryText.setText(apps.get(position).getCategory());
			}else if (mode == 3) {
				((UninstallViewHolder) holder).secondaryText.setText(apps.get(position).packageName);
			}else {
				if (apps.get(position).getSize() < 0)
					((UninstallViewHolder) holder).secondaryText.setText(R.string.list_calculating_size);
				else
					((UninstallViewHolder) holder).secondaryText.setText(apps.get(position).getDataPath());

				// Sizes are requested only in size mode. The date modes never start a size load.
				if (apps.get(position).getSize() < 0)
					AppSizeLoader.getInstance(
							activity.getApplicationContext()).requestSize(
							apps.get(position).getVersionName());

			}

			// The icon loads in every mode, keyed by the same getVersionName value.
			AppIconLoader.getInstance(
					activity.getApplicationContext()).loadIcon(versionName,
					((UninstallViewHolder) holder).icon);

		}
	}

	@Override
	public void onItemAction(int position) {
		// The delete screen reports back to the activity with the row position as the request
		// code. Any exception thrown here is printed and the tap has no effect, for example when
		// no activity handles the intent.
		try {
			Uri packageURI = Uri.parse("package:"
					+ apps.get(position).getVersionName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			activity.startActivityForResult(uninstallIntent, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(int position) {
	}

}
