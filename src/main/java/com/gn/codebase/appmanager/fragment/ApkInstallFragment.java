/*
 * Shows the APK files found by a shared loader and lets the user sort them by name or size, and
 * switch between grouped sections and a plain divided list. onCreate registers a local broadcast
 * receiver for an install action and a remove action. onActivityCreated either starts loading or
 * asks for storage read permission under request code 101; onRequestPermissionsResult then loads
 * on grant or shows a rationale dialog on denial. Install changes reach onPackageChanged, which
 * updates the matching entries and calls refreshList. refreshList reads sortMode and groupApps and
 * sorts the list held by the package-visible adapter field.
 */
package com.gn.codebase.appmanager.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.AppListAdapter;
import com.gn.codebase.appmanager.adapter.InstalledSectionAdapter;
import com.gn.codebase.appmanager.comparator.ComparatorFactory;
import com.gn.codebase.appmanager.loader.ApkListLoader;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.SectionItemDecoration;
import com.gn.codebase.customview.section.HeaderPosition;
import com.gn.codebase.customview.section.SectionAdapter;
import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.ui.animator.InstantItemAnimator;
import com.gn.codebase.util.PermissionUtils;

import java.util.Collections;

public class ApkInstallFragment extends Fragment {

	/**
	 * Holds the decoration currently on the list, so that refreshList can remove it before adding
	 * its replacement; it is null until the first refresh.
	 */
	private RecyclerView.ItemDecoration itemDecoration;
    private AlertDialog permissionDialog;

    AppListAdapter adapter;
    ProgressWheel progressWheel;
    RecyclerView recyclerView;

    /**
     * 0 sorts by name and 1 by size; any other value makes refreshList return without sorting or
     * redecorating. It starts at 0.
     */
    private int sortMode;
    /**
     * Starts true, so the first refresh builds grouped sections unless the user toggles grouping
     * first.
     */
    private boolean groupApps = true;

    /**
     * The same receiver instance is registered in onCreate and unregistered in onDestroy;
     * unregistering only works on that exact instance.
     */
    private BroadcastReceiver installReceiver = new ApkInstallReceiver(this);

    public static ApkInstallFragment newInstance() {
        return new ApkInstallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        IntentFilter installFilter = new IntentFilter("com.valvoto.patcher.apk.install");
        installFilter.addAction("com.valvoto.patcher.apk.remove");
        // LocalBroadcastManager only delivers broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(installReceiver, installFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_app_move, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new FadeItemAnimator());
        // New rows fade in over 500 ms, removals are instant, and moves take 300 ms.
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(300);
        // Turns off touch splitting, so a multi-finger touch cannot reach two rows at once.
        recyclerView.setMotionEventSplittingEnabled(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the permission is already held, loading starts at once. Otherwise the result comes
        // back to onRequestPermissionsResult under the same code 101.
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
        	loadApks();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }

    @Override
    public void onDestroy() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        // Cancels loading started by loadApks before the fragment goes away, so the callback is
        // not handled after destruction.
        ApkListLoader.getInstance(getActivity().getApplicationContext()).cancel();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The sort and group menu appears only when the adapter holds at least one APK; a null
        // adapter, a null list or an empty list gives no menu.
        if (adapter != null && adapter.getApps() != null && adapter.getApps().size() > 0) {
            inflater.inflate(R.menu.menu_install, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the first handled menu action, the fade animator is replaced with zero-duration
        // settings, so re-sorting redraws rows without animation.
        if (recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
            recyclerView.setItemAnimator(new InstantItemAnimator());
            recyclerView.getItemAnimator().setAddDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        int id = item.getItemId();
        // The item is checked before its id is tested; an unknown id still returns false without
        // refreshing.
        item.setChecked(true);
        if (id == R.id.sort_by_name) {
            sortMode = 0;
        } else if (id == R.id.sort_by_size) {
            sortMode = 1;
        } else if (id == R.id.menu_group) {
            // Flips the grouping mode and updates the title and icon to match the new mode.
            groupApps = !groupApps;
            item.setTitle(groupApps ? R.string.grouping_group : R.string.grouping_list);
            item.setIcon(groupApps ? R.drawable.ic_menu_group : R.drawable.ic_menu_list);
        } else {
            return false;
        }
        refreshList();
        return super.onOptionsItemSelected(item);
    }

    private void loadApks() {
        progressWheel.setVisibility(View.VISIBLE);
        // The callback object receives this fragment and is how the loaded results come back.
        ApkListLoader.getInstance(getActivity().getApplicationContext()).load(new ApkListCallback(this));
    }

    final void onDataChanged() {

    }

    /**
     * Looks at every adapter entry with this package name, so duplicates are each updated. An
     * entry counts as installed only when the installed versionCode equals the APK's versionCode.
     * For example, an APK with code 12 against installed code 11 gives false. A package that is
     * not installed throws NameNotFoundException and also gives false.
     */
    final void onPackageChanged(String packageName) {
        for (ApkListLoader.ApkInfo app : adapter.getApps()) {
            if (packageName.equals(app.getPackageName())) {
                try {
                    int codeVersion = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    app.setInstalled(codeVersion == app.getVersionCode());
                } catch (PackageManager.NameNotFoundException ex) {
                    app.setInstalled(false);
                }
            }
        }
        // Refreshes only while the fragment is attached, because refreshList needs getActivity to
        // build the new decorations.
        if (isAdded()) {
            refreshList();
        }
    }

    /**
     * Sorts the adapter's list in place and passes groupApps to the comparator. It then swaps in a
     * decoration that matches the grouping mode and redraws everything.
     */
    final void refreshList() {
        if (sortMode == 0) {
            Collections.sort(adapter.getApps(), ComparatorFactory.newApkNameComparator(groupApps));
        } else if (sortMode == 1) {
            Collections.sort(adapter.getApps(), ComparatorFactory.newApkSizeComparator(groupApps));
        } else {
            return;
        }

        // Removing the old decoration first keeps section headers or dividers from stacking up
        // across refreshes.
        recyclerView.removeItemDecoration(itemDecoration);
        if (groupApps) {
        	InstalledSectionAdapter sectionAdapter = new InstalledSectionAdapter(getActivity(), adapter.getApps());
        	// This local adapter hides the field, which is why the next line uses this.adapter to
        	// reach the list adapter.
        	SectionAdapter adapter = new SectionAdapter(recyclerView, sectionAdapter, false);
            itemDecoration = new SectionItemDecoration(getActivity(), adapter, false, HeaderPosition.UnderItems);
            ((SectionItemDecoration) itemDecoration).setAdapter(this.adapter);
        } else {
            itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        }

        recyclerView.addItemDecoration(itemDecoration);
        // A full data-set change is needed because a sort can move every row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perm, int[] result) {
        // An empty result array, as when the request is interrupted, is ignored.
        if (result == null || result.length == 0) return;

        switch (reqCode) {
            case 101: {
                // Only one permission is requested, so only the first result is checked.
                if (result[0] == PackageManager.PERMISSION_GRANTED) {
                    loadApks();
                } else {
                    // Permission Denied
                    permissionDialog = PermissionUtils.showPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE, reqCode,
                    		getString(R.string.permission_explanation_external_storage_read_apk));
                }
                break;
            }
        }
    }
}
