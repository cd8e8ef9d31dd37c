/*
 * Lists the apps recorded in a content provider as backup candidates and keeps a select-all box
 * and a counting backup button in step with the selection. After storage read permission (request
 * code 101), LoadBackupTask queries the provider off the main thread and builds the BackupAdapter.
 * It then scans a "MyAppBackup" folder under the storage root for APKs whose package and
 * versionCode match the installed app, and those packages are excluded from the adapter. Selection
 * changes come back through execute(), and finished backups come back through onBackupComplete.
 * Two local receivers, registered in onCreate and unregistered in onDestroy, react to install or
 * remove actions and to a size action.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.BackupAdapter;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.a.ActionCallback;
import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.PermissionUtils;
import com.gn.codebase.util.RippleDrawables;
import com.gn.codebase.util.SdCardManager;

import java.io.File;
import java.util.ArrayList;

public class AppBackupFragment extends Fragment implements ActionCallback, BackupProgressDialog.OnBackupListener {

    private ProgressWheel progressWheel;
    private LinearLayout backupList;
    private Button backupButton;
    private AlertDialog permissionDialog;

    DialogFragment progressDialog;
    BackupAdapter backupAdapter;
    RecyclerView recyclerView;
    CheckBox selectAllBox;
    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    private LoadBackupTask loadTask;
    private BroadcastReceiver installReceiver = new AppBackupReceiver(this);
    /**
     * Registered for the size action in onCreate and released in onDestroy together with the
     * install receiver.
     */
    private BroadcastReceiver sizeReceiver = new AppBackupSizeReceiver(this);
    
    public static AppBackupFragment newInstance() {
        return new AppBackupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        IntentFilter installFilter = new IntentFilter("com.valvoto.patcher.apk.install");
        installFilter.addAction("com.valvoto.patcher.apk.remove");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(installReceiver, installFilter);

        IntentFilter sizeFilter = new IntentFilter("APP_SIZE_ACTION");
        LocalBroadcastManager.getInstance(getActivity())
        		.registerReceiver(sizeReceiver, sizeFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_backup, container, false);
        backupList = (LinearLayout) view.findViewById(R.id.backup_list);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new FadeItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(300);
        // This list is never grouped, so one fixed divider decoration is added here.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        selectAllBox = (CheckBox) view.findViewById(R.id.select_all);
        selectAllBox.setOnClickListener(new SelectAllClickListener(this));

        backupButton = (Button) view.findViewById(R.id.backup);
        // Gives the backup button a ripple background built for the current activity.
        backupButton.setBackground(RippleDrawables.createButtonBackground(getActivity()));
        backupButton.setOnClickListener(new BackupButtonListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The select-all box starts unchecked each time the view is created, including when it is
        // recreated.
        selectAllBox.setChecked(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
        	// A new task is created for each load; an AsyncTask instance can only be executed
        	// once.
        	loadTask = new LoadBackupTask();
        	loadTask.execute();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }

    @Override
    public void onDestroy() {
    	if (loadTask != null) {
    		// cancel(true) may interrupt the worker thread, and doInBackground also checks
    		// isCancelled between APK files.
    		loadTask.cancel(true);
    	}
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sizeReceiver);
        super.onDestroy();
    }

    /**
     * Being an inner class, the task reads the fragment's views and assigns backupAdapter
     * directly. The fragment field gives RefreshAdapterRunnable a reference to the outer fragment.
     */
    class LoadBackupTask extends AsyncTask<Void, Void, ArrayList<String>> {
    	final AppBackupFragment fragment = AppBackupFragment.this;

    	@Override
    	protected void onPreExecute() {
    		// The spinner shows and the list hides until showResult reverses both.
    		progressWheel.setVisibility(View.VISIBLE);
    		backupList.setVisibility(View.GONE);
    	}

    	// Lists the apps and returns the packages whose installed version is already backed up
    	@Override
    	protected ArrayList<String> doInBackground(Void... params) {
    		// Returns early if the task was cancelled before it started.
    		if (isCancelled()) return null;
    		String[] projection = {
    			"_id",
    			"package",
    			"ver_name",
    			"app_name",
    			"app_size"
    		};
    		// System apps are included only when this preference is on. Otherwise the selection
    		// keeps only rows with app_type=0.
    		boolean showSystemApps = ServiceRegistry.instance.getPreferences()
    				.getBoolean(getString(R.string.pref_key_backup_show_system_app), 
    						false);
	    	String selection = showSystemApps 
	    			? null
	    			: "app_type=0";
	    	ContentResolver resolver = getActivity().getContentResolver();
	    	Uri uri = Uri.parse(ServiceRegistry.instance.getStringStore()
	    			.getString("CONTENT_URI_KEY_APP"));
	    	// Rows come back ordered by app name, ignoring case.
	    	String sortOrder = "app_name COLLATE NOCASE ASC";
	    	Cursor cursor = resolver.query(uri, projection, selection, null, sortOrder);
	    	ArrayList<AppInfo> apps = new ArrayList<>();
	    	apps.clear();
	    	// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop does not run
	    	// and the empty check below takes over.
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) {
	    		AppInfo info = new AppInfo();
	    		// The ver_name column goes into the source path and the package column into the
	    		// version name, as these setters are called.
	    		info.setLabel(cursor.getString(cursor.getColumnIndex("app_name")));
	    		info.setSourcePath(cursor.getString(cursor.getColumnIndex("ver_name")));
	    		info.setVersionName(cursor.getString(cursor.getColumnIndex("package")));
	    		info.setSize(cursor.getLong(cursor.getColumnIndex("app_size")));
	    		long size = info.getSize();
	    		// A negative size is shown as an empty string. Otherwise the formatted size is
	    		// stored in the data path field for display.
	    		String showSize = size < 0 ? "" : FileSizeFormatter.formatSize(size);
	    		info.setDataPath(showSize);
	    		apps.add(info);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
	    	// With no rows, the task cancels itself, so onCancelled shows the "no app can backup"
	    	// snackbar instead of onPostExecute running, and no adapter is built.
	    	if (apps.size() == 0) {
	    		cancel(true);
	    		return null;
	    	}
	    	// The adapter is built before the folder scan, so the list still shows when there is
	    	// no backup folder or no APK in it.
	    	backupAdapter = new BackupAdapter(getActivity(), apps, AppBackupFragment.this);
	    	
	    	File storage = new File(SdCardManager
	    			.getInstance(getActivity().getApplicationContext()).getStorageRoot()
	    			+ File.separator + "MyAppBackup");
	    	// A missing folder, or a folder with no APKs, returns null, and showResult then
	    	// excludes nothing.
	    	if (!storage.exists()) {
	    		return null;
	    	}
	    	ArrayList<String> apkPaths = SdCardManager
	    			.getInstance(getActivity().getApplicationContext())
	    			.findApkFilesIn(storage);
	    	if (apkPaths.size() == 0) {
	    		return null;
	    	}
	    	ArrayList<String> packageNames = new ArrayList<String>();
	    	PackageManager pm = getActivity().getPackageManager();		
	        for (String apkPath : apkPaths) {
	        	if (isCancelled()) {
	        		return null;
	        	}
	            // Reads package details from the APK file itself; a file that cannot be parsed
	            // gives null and is skipped.
	            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
	            if (packageInfo != null) {
	                try {
	                    PackageInfo appInfo = pm.getPackageInfo(packageInfo.packageName, 0);
	                    // Only an exact versionCode match counts. A backup with code 30 against
	                    // installed code 31 is not excluded, so the newer install stays
	                    // selectable.
	                    if (appInfo.versionCode == packageInfo.versionCode) {
	                    	packageNames.add(packageInfo.packageName);
	                    }
	                } catch (PackageManager.NameNotFoundException e) {
	                    // A backed-up package that is no longer installed is logged and skipped.
	                    e.printStackTrace();
	                }
	            }
		    }
	        return packageNames;
    	}

    	@Override
    	protected void onPostExecute(ArrayList<String> packages) {
    		showResult(packages);
    	}

		@Override
	    protected void onCancelled() {
			// This also runs when onDestroy cancels a load that is still running, not only when no
			// apps were found.
			Snackbar
					.make(recyclerView, R.string.no_app_can_backup, Snackbar.LENGTH_SHORT)
					.setAction(null, null)
					.show();
	    }
    	
    	protected void showResult(ArrayList<String> packages) {
    		progressWheel.setVisibility(View.GONE);
	    	backupList.setVisibility(View.VISIBLE);
	    	selectAllBox.setVisibility(View.VISIBLE);
	    	selectAllBox.setChecked(false);
	    	// A null result means there is nothing to exclude from the list.
	    	if (packages != null) {
	    		backupAdapter.addExcludedPackages(packages);
	    	}
	    	// onPostExecute runs on the main thread, so this Handler posts the adapter refresh to
	    	// a later turn of the main loop.
	    	Handler handler = new Handler();
			handler.post(new RefreshAdapterRunnable(this));
	    }
    }
    
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perm, int[] result) {
        if (result == null || result.length == 0) return;

        switch (reqCode) {
            case 101: {
                if (result[0] == PackageManager.PERMISSION_GRANTED) {
                	loadTask = new LoadBackupTask();
                	loadTask.execute();
                } else {
                    // Permission Denied
                    permissionDialog = PermissionUtils.showPermissionRationale(
                    		this, 
                    		Manifest.permission.READ_EXTERNAL_STORAGE, 
                    		reqCode,
                    		getString(R.string.permission_explanation_external_storage_back_up));
                }
                break;
            }
        }
    }

	@Override
	public void execute() {
		// Checks the select-all box only when the adapter reports every item as selected.
		selectAllBox.setChecked(backupAdapter.isAllSelected());
		updateBackupButton();
	}

	final void updateBackupButton() {
        int count = backupAdapter.getSelectedCount();
        // For example, with 3 items selected the label is the backup text followed by " 3"; with 0
        // selected it is the backup text alone.
        String text = getString(R.string.backup) + (count > 0 ? (" " + count) : "");
        backupButton.setText(text);
    }

	@Override
	public void onBackupComplete(boolean hasError, ArrayList<String> packages) {
		// Driven only by the package list, not by hasError; backed-up packages become excluded and
		// the whole selection is cleared.
		if (packages.size() > 0) {
			// Formats the backup folder name into the success message.
			Toast.makeText(
					getActivity(), 
					String.format(getString(R.string.backup_success), 
							"MyAppBackup"), 
					Toast.LENGTH_LONG)
					.show();
			backupAdapter.addExcludedPackages(packages);
	        backupAdapter.selectAll(false);
            selectAllBox.setChecked(false);
            updateBackupButton();
		}
	}
}
