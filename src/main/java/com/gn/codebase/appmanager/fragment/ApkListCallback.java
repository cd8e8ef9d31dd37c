/*
 * Receives the loaded APK list for ApkInstallFragment. A null list, or a fragment that is no
 * longer added, is ignored. Otherwise the progress wheel hides, and an empty list shows a
 * snackbar. A non-empty list gets a new AppListAdapter bound to the recycler view before the
 * fragment refreshes.
 */
package com.gn.codebase.appmanager.fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.AppListAdapter;
import com.gn.codebase.appmanager.loader.ApkListLoader;

import java.util.ArrayList;

class ApkListCallback implements ApkListLoader.ApkListListener {

    final ApkInstallFragment fragment;

    ApkListCallback(ApkInstallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onApkListLoaded(ArrayList<ApkListLoader.ApkInfo> list) {
        if (list == null || !fragment.isAdded()) {
            return;
        }
        fragment.progressWheel.setVisibility(View.GONE);
        // On an empty list any earlier adapter stays bound; onDataChanged still runs in both
        // branches.
        if (list.size() == 0) {
            Snackbar.make(fragment.recyclerView, R.string.list_apk_no_apk, Snackbar.LENGTH_LONG).setAction(null, null).show();
        } else {
            fragment.getActivity().invalidateOptionsMenu();
            fragment.adapter = new AppListAdapter(fragment, list);
            fragment.recyclerView.setAdapter(fragment.adapter);
            fragment.adapter.notifyDataSetChanged();
            fragment.refreshList();
        }
        fragment.onDataChanged();
    }
}
