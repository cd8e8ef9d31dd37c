/*
 * Lists apps whose stored install location is above zero, grouped under storage headers, and keeps
 * that stored location in step with the system. Each onResume reloads. Every row's current
 * location comes from getInstallLocation. Rows that give -1 are dropped, and rows whose value
 * changed are written back to the provider by row URI. The apps are then sorted by status, a
 * section decoration is rebuilt, and the list is handed to the adapter through a posted
 * AppMoveListRunnable. onCreate also registers two local receivers, and onCreateView may load a
 * banner, finishing the activity if the banner comes back null; the banner is resumed, paused and
 * destroyed along with the fragment.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.AppMoveAdapter;
import com.gn.codebase.appmanager.adapter.StorageHeaderAdapter;
import com.gn.codebase.appmanager.comparator.ComparatorFactory;
import com.gn.codebase.base.ContextSingleton;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.SectionItemDecoration;
import com.gn.codebase.customview.section.HeaderPosition;
import com.gn.codebase.customview.section.SectionAdapter;
import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.util.ActivityHelper;
import com.gn.codebase.util.InstallTimeFormatter;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.SdCardManager;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AppMoveFragment extends Fragment {

    private ProgressWheel progressWheel;
    private SectionItemDecoration decoration;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy removes all callbacks
     * and messages from it.
     */
    private static Handler handler = new Handler();
    private AdView banner;

    RecyclerView recyclerView;
    AppMoveAdapter moveAdapter;
    
    private BroadcastReceiver installReceiver = new AppMoveReceiver(this);
    private BroadcastReceiver sizeReceiver = new AppMoveSizeReceiver(this);

    public static AppMoveFragment newInstance() {
        return new AppMoveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter installFilter = new IntentFilter("com.valvoto.patcher.apk.install");
        installFilter.addAction("com.valvoto.patcher.apk.remove");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(installReceiver, installFilter);

        IntentFilter sizeFilter = new IntentFilter("APP_SIZE_ACTION");
        LocalBroadcastManager.getInstance(getActivity())
        		.registerReceiver(sizeReceiver, sizeFilter);

        ActivityHelper.onFeatureOpened(getActivity(), 1008);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_move, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // The adapter starts with no data (null) and is filled later by the posted runnable.
        moveAdapter = new AppMoveAdapter(this, null);
        recyclerView.setAdapter(moveAdapter);
        recyclerView.setItemAnimator(new FadeItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(300);

        // The banner is loaded only when the "GG" preference is true, and it defaults to true. The
        // banner is placed in the RecyclerView's parent, and a null result finishes the activity.
        if (ServiceRegistry.instance.getPreferences().getBoolean("GG", true)) {
        	banner = ContextSingleton
        			.getInstance(getActivity())
        			.loadBanner(
        					(ViewGroup) recyclerView.getParent(), 
        					"KEY_APP_MANAGER_B");
        	if (banner == null) {
        		getActivity().finish();
        	}
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void onResume() {
		super.onResume();
		if (banner != null) {
	    	banner.resume();
	    }
		// Reloading on every resume picks up location changes made while the fragment was in the
		// background.
		loadMovableApps();
	}

	@Override
    public void onPause() {
	    if (banner != null) {
	    	banner.pause();
	    }
	    super.onPause();
    }

    @Override
    public void onDestroy() {
    	handler.removeCallbacksAndMessages(null);
    	if (banner != null) {
	    	banner.destroy();
	    }
        LocalBroadcastManager
        		.getInstance(getActivity())
        		.unregisterReceiver(installReceiver);
        LocalBroadcastManager
        		.getInstance(getActivity())
        		.unregisterReceiver(sizeReceiver);
        super.onDestroy();
    }

    private void loadMovableApps() {
    	// Returns if the fragment is no longer attached, because the query needs the activity's
    	// content resolver.
    	if (getActivity() == null) return;

    	String[] projection = {
    			"_id",
    			"package", 
    			"app_name",
    			"app_size",
    			"install_time",
    			"app_type",
    			"install_location"
    	};
    	String selection = "install_location>0";
    	ContentResolver resolver = getActivity().getContentResolver();
    	Uri uri = Uri.parse(ServiceRegistry.instance.getStringStore()
    			.getString("CONTENT_URI_KEY_APP"));
    	Cursor cursor = resolver.query(uri, projection, selection, null, null);
    	ArrayList<AppInfo> apps = null;
    	// A null or empty cursor leaves apps null, which leads to the "no movable apps" snackbar
    	// below.
    	if (cursor != null && cursor.getCount() > 0) {
    		apps = new ArrayList<>();
	    	cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	        	String packageName = cursor.getString(cursor.getColumnIndex("package"));
	        	int currentState = cursor.getInt(cursor.getColumnIndex("install_location"));
	        	int newState = getInstallLocation(packageName);
	        	// If the SD card is not mounted, every row gives -1 and is skipped. apps is then
	        	// an empty but non-null list, so no snackbar is shown.
	        	if (newState == -1) {
	        		cursor.moveToNext();
	        		continue;
	        	}
	        	// Writes the fresh value back by row. For example, a stored 1 with a current 2
	        	// updates the row URI ending in "/" plus its _id with install_location 2.
	        	if (currentState != newState) {
	        		ContentValues values = new ContentValues();
	        		values.put("install_location", newState);
	        		getContext().getContentResolver().update(
	        				Uri.parse(ServiceRegistry.instance.getStringStore()
	        						.getString("CONTENT_URI_KEY_APP") 
	        						+ "/" 
	        						+ cursor.getInt(cursor.getColumnIndex("_id"))), 
	        				values, 
	        				null, 
	        				null);
	        	}
	    		// The data path holds the formatted size and the category holds the formatted
	    		// install time, for display.
	    		AppInfo info = new AppInfo();
	    		info.setLabel(cursor.getString(cursor.getColumnIndex("app_name")));
	    		info.setVersionName(packageName);
	    		info.setSize(cursor.getLong(cursor.getColumnIndex("app_size")));
	    		long size = info.getSize();
	    		String showSize = size < 0 ? "" : FileSizeFormatter.formatSize(size);
	    		info.setDataPath(showSize);
	    		info.setFlags(cursor.getInt(cursor.getColumnIndex("app_type")));
	    		info.setLastUsed(cursor.getLong(cursor.getColumnIndex("install_time")));
	    		info.setCategory(InstallTimeFormatter.formatInstallTime(getActivity(), info.getLastUsed()));
	    		// The current location, not the stored one, is what the status sort and the
	    		// storage headers see.
	    		info.setState(newState);
	    		apps.add(info);
	    		cursor.moveToNext();
	        }
    	}
    	if (cursor != null) {
    		cursor.close();
    	}
        
        progressWheel.setVisibility(View.GONE);
        if (apps == null) {
	        Snackbar.make(recyclerView, R.string.list_apk_no_move, Snackbar.LENGTH_LONG)
	        		.setAction(null, null).show();
        } else {
        	Collections.sort(apps, ComparatorFactory.newStatusComparator());
        	// Removes the previous decoration, since this method runs on every resume and would
        	// otherwise stack headers.
        	recyclerView.removeItemDecoration(decoration);
        	StorageHeaderAdapter sectionAdapter = new StorageHeaderAdapter(getActivity(), apps);
        	SectionAdapter adapter = new SectionAdapter(recyclerView, sectionAdapter, false);
            decoration = new SectionItemDecoration(
        			getActivity(), 
        			adapter, 
        			false, 
        			HeaderPosition.UnderItems);
            // Ties the section decoration to the list adapter so that its headers line up with the
            // adapter's rows.
            decoration.setAdapter(this.moveAdapter);
            recyclerView.addItemDecoration(decoration);
	        Handler handler = new Handler();
			// This local Handler posts the list update to the main looper after the decoration is
			// in place.
			handler.post(new AppMoveListRunnable(this, apps));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // -1 when the SD card is unavailable or the package is missing, 2 when installed on external storage, else 1
    private int getInstallLocation(String packageName) {
        // The package is looked up only when an SD card path exists and reports MEDIA_MOUNTED;
        // otherwise -1 is returned at once.
        int location = -1;
		String sdCardPath = SdCardManager.getInstance(getContext()).getSdCardPath();
        if (sdCardPath != null 
        		&& EnvironmentCompat.getStorageState(new File(sdCardPath)).equals(Environment.MEDIA_MOUNTED)) {
            try {
                int flags = getContext().getPackageManager().getApplicationInfo(packageName, 0).flags;
                // Masks the application flags to the external-storage bit, so any other flags have
                // no effect on the result.
                int locationFlags = flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                location = locationFlags == ApplicationInfo.FLAG_EXTERNAL_STORAGE ? 2 : 1;
            } catch (PackageManager.NameNotFoundException e) {
            	
            }
        }
        return location;
    }
}
