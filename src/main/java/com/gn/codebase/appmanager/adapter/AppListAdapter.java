/*
 * Lists APK files with their label, size, version code and icon, each row offering an install or
 * uninstall button. The row's button goes straight to performAppAction. A tap on the row opens a
 * details dialog whose buttons run that same action through AppInstallListener or delete the file
 * through AppDeleteListener, which then calls removeAt. performAppAction records the target
 * package, which callers read with getSelectedPackage and reset with clearSelectedPackage.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.apps.AppIconLoader;
import com.gn.codebase.a.EmptyAdapter;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.loader.ApkListLoader.ApkInfo;

import java.io.File;
import java.util.ArrayList;

public class AppListAdapter extends EmptyAdapter implements ItemActionListener {
	private LayoutInflater inflater;
	ArrayList<ApkInfo> apps;
	Fragment fragment;
	private String selectedPackage;

	public AppListAdapter(Fragment fragment, ArrayList<ApkInfo> apps) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(this.fragment.getActivity());
		this.apps = apps;
		// Stable ids come from getItemId, which uses each entry's hashCode, so that value must not
		// change while the entry is listed.
		setHasStableIds(true);
	}

	public ArrayList<ApkInfo> getApps() {
		return apps;
	}

	public void removeAt(int position) {
		// RecyclerView.NO_POSITION arrives when the row is no longer laid out, so nothing is
		// removed.
		if (position != RecyclerView.NO_POSITION) {
			apps.remove(position);
			notifyItemRemoved(position);
			// When the last row goes, the activity's options menu is invalidated, so it is rebuilt
			// for the empty list.
			if (apps.size() == 0) {
				fragment.getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public int getItemCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AppViewHolder(inflater.inflate(R.layout.layout_list_item_app, parent, false), this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The secondary text joins the size text, two spaces, the list_apk_ver string and the
		// version code; the button reads uninstall for installed packages and install otherwise.
		if (holder instanceof AppViewHolder) {
			((AppViewHolder) holder).nameText.setText(apps.get(position).getLabel());
			((AppViewHolder) holder).versionText.setText(apps.get(position).getSizeText()
					+ "  " + fragment.getString(R.string.list_apk_ver) + apps.get(position).getVersionCode());
			((AppViewHolder) holder).actionButton.setText(apps.get(position).isInstalled()
					? fragment.getString(R.string.dialog_uninstall)
					: fragment.getString(R.string.dialog_install));
			// The icon is loaded from the APK path and package name into the row's ImageView.
			AppIconLoader.getInstance(fragment.getActivity().getApplicationContext())
					.loadApkIcon(apps.get(position).getPath(), apps.get(position).getPackageName()
					, ((AppViewHolder) holder).icon);
		}
	}

	@Override
	public void onItemAction(final int position) {
		performAppAction(position);
	}

	@Override
	public void onItemClick(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAppManagerAlertDialogStyle);
		// A null version name is shown as N/A in the dialog message.
		String version = apps.get(position).getVersionName();
		if(version == null) {
			version = "N/A";
		}

		// The positive button's label uses the same installed check that performAppAction uses, so
		// it names the action that will run; the neutral button only closes the dialog.
		builder.setIcon(AppIconLoader.getInstance(fragment.getActivity().getApplicationContext()).getCachedIcon(apps.get(position).getPackageName()))
				.setTitle(apps.get(position).getLabel())
				.setMessage(fragment.getResources().getString(R.string.dialog_package_name)
						+ apps.get(position).getPackageName()
						+ "\n\n" + fragment.getResources().getString(R.string.dialog_package_ver) + version
						+ "\n\n" + fragment.getResources().getString(R.string.dialog_package_path) + apps.get(position).getPath())
				.setPositiveButton(apps.get(position).isInstalled() ? R.string.dialog_uninstall : R.string.dialog_install, new AppInstallListener(this, position))
				.setNeutralButton(R.string.dialog_cancel, null)
				.setNegativeButton(R.string.dialog_delete, new AppDeleteListener(this, position));
		builder.create().show();
	}

	final void performAppAction(int position) {
		// Recorded before either intent starts, even if starting it then fails.
		selectedPackage = apps.get(position).getPackageName();
		if (apps.get(position).isInstalled()) {
			try {
				// A package: URI with ACTION_DELETE asks the system to uninstall that package.
				Uri packageUri = Uri.parse("package:" + apps.get(position).getPackageName());
				Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
				fragment.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// For a package that is not installed, the APK file is handed to whatever activity
			// views the Android package-archive MIME type.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(apps.get(position).getPath())),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// startActivity throws ActivityNotFoundException when no activity matches; that is
			// ignored, and the row stays unchanged.
			try {
				fragment.startActivity(intent);
			} catch (Exception e) {
				// swallow
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return apps.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	/**
	 * Its listener is the adapter, which the button and row click listeners call with the holder's
	 * current adapter position.
	 */
	static class AppViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView versionText;
		Button actionButton;
		ItemActionListener listener;

		public AppViewHolder(View itemView, AppListAdapter listener) {
			super(itemView);
			this.listener = listener;
			icon = (ImageView) itemView.findViewById(R.id.list_item_icon_app);
			nameText = (TextView) itemView.findViewById(R.id.list_item_primary_app);
			versionText = (TextView) itemView.findViewById(R.id.list_item_secondary_app);
			actionButton = (Button) itemView.findViewById(R.id.list_item_app_btn);
			actionButton.setOnClickListener(new ActionClickListener(this));
			itemView.setOnClickListener(new DetailsClickListener(this));
		}
	}

	public String getSelectedPackage() {
		return selectedPackage;
	}

	public void clearSelectedPackage() {
		selectedPackage = null;
	}
}
