/*
 * Backs the list of apps that can be moved between phone and SD storage. A row starts with an
 * unknown (negative) size, which starts a size request on bind. updateSize later stores the number
 * and its formatted text and redraws the list. The action button goes through
 * AppButtonClickListener to onItemAction, which opens the system settings page for that app. Apps
 * are matched by their getVersionName value, which is also the string put in the settings intent's
 * package URI.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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

public class AppMoveAdapter extends EmptyAdapter implements ItemActionListener {

	private Fragment fragment;
	private LayoutInflater inflater;
	private ArrayList<AppInfo> apps;

	public AppMoveAdapter(Fragment fragment, ArrayList<AppInfo> apps) {
		super();
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(this.fragment.getActivity());
		this.apps = apps;
		// Stable ids come from getItemId, which uses each AppInfo's hashCode.
		this.setHasStableIds(true);
	}

	public ArrayList<AppInfo> getApps() {
		return apps;
	}

	/**
	 * Creates the list on first use. It skips an app whose getVersionName equals one already
	 * present, so repeated adds of the same package keep a single row.
	 */
	public void addApp(AppInfo app) {
		if (apps == null) {
			apps = new ArrayList<AppInfo>();
		}
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).getVersionName().equals(app.getVersionName())) {
				return;
			}
		}
		apps.add(app);
	}

	public void setApps(ArrayList<AppInfo> apps) {
		this.apps = apps;
	}

	/**
	 * Updates only the first matching row and caches the formatted size through setDataPath for
	 * binding. Returns false when the list is null or no row matches, so the caller knows nothing
	 * changed.
	 */
	public boolean updateSize(String packageName, long size) {
		if (apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				AppInfo app = apps.get(i);
				if (app.getVersionName().equals(packageName)) {
					app.setSize(size);
					app.setDataPath(FileSizeFormatter.formatSize(app.getSize()));
					notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}

	public void removeApp(String packageName) {
		if (apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				AppInfo app = apps.get(i);
				if (app.getVersionName().equals(packageName)) {
					removeAt(i);
					return;
				}
			}
		}
	}

	/**
	 * Reports a single removal, so only that row animates instead of everything rebinding. The
	 * position must be in range for ArrayList.remove.
	 */
	public void removeAt(int position) {
		if (apps != null) {
			apps.remove(position);
			notifyItemRemoved(position);
		}
	}

	@Override
	public int getItemCount() {
		return (apps == null) ? 0 : apps.size();
	}

	@Override
	public long getItemId(int position) {
		return apps.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	static class AppViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView primaryText;
		TextView secondaryText;
		Button actionButton;
		ItemActionListener actionListener;

		public AppViewHolder(View itemView, AppMoveAdapter actionListener) {
			super(itemView);
			this.actionListener = actionListener;
			icon = (ImageView) itemView.findViewById(R.id.list_item_icon_app);
			primaryText = (TextView) itemView.findViewById(R.id.list_item_primary_app);
			secondaryText = (TextView) itemView.findViewById(R.id.list_item_secondary_app);
			actionButton = (Button) itemView.findViewById(R.id.list_item_app_btn);
			actionButton.setOnClickListener(new AppButtonClickListener(this));
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                                  int viewType) {
		View view = inflater.inflate(R.layout.layout_list_item_app, parent, false);
		return new AppViewHolder(view, this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof AppViewHolder) {

			((AppViewHolder) holder).primaryText.setText(apps.get(position).getLabel());

			// A negative size marks a size that isn't known yet. The row shows the placeholder and
			// asks the size loader for the value, and it refreshes when updateSize stores one.
			if (apps.get(position).getSize() < 0) {
				((AppViewHolder) holder).secondaryText.setText(R.string.list_calculating_size);
				AppSizeLoader.getInstance(fragment.getActivity()).requestSize(
						apps.get(position).getVersionName());
			} else {
				((AppViewHolder) holder).secondaryText.setText(apps.get(position).getDataPath());
			}

			// state 1: app is in phone storage
			boolean inPhoneStorage = false;
			if (apps.get(position).getState() == 1) {
				inPhoneStorage = true;
			}

			((AppViewHolder) holder).actionButton.setText(inPhoneStorage ? fragment.getString(R.string.list_move_to_sd) : fragment.getString(R.string.list_move_to_phone));

			String versionName = apps.get(position).getVersionName();

			AppIconLoader.getInstance(
					fragment.getActivity().getApplicationContext()).loadIcon(
					versionName, ((AppViewHolder) holder).icon);

		}
	}

	@Override
	public void onItemAction(int position) {
		// Above Froyo this uses the public app-details settings action with a package: URI. On
		// Froyo itself it names the settings component directly and puts the package in the pkg
		// extra. On older releases nothing happens.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			final Uri packageURI = Uri.parse("package:"
					+ apps.get(position).getVersionName());
			final Intent uninstallIntent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
			fragment.startActivity(uninstallIntent);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("pkg", apps.get(position).getVersionName());
			fragment.startActivity(intent);
		}
	}

	/**
	 * A row tap has no action in this list.
	 */
	@Override
	public void onItemClick(int position) {
	}

}
