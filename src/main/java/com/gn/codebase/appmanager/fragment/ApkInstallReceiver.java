/*
 * Handles a package broadcast for the APK list screen. It swaps in an instant item animator,
 * clears the adapter's selection when that selection names the broadcast package, and passes the
 * package name to the fragment's onPackageChanged.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.ui.animator.InstantItemAnimator;

class ApkInstallReceiver extends BroadcastReceiver {

    final ApkInstallFragment fragment;

    ApkInstallReceiver(ApkInstallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a FadeItemAnimator is replaced; later broadcasts leave the InstantItemAnimator in
        // place.
        if (fragment.recyclerView.getItemAnimator() instanceof FadeItemAnimator)
            fragment.recyclerView.setItemAnimator(new InstantItemAnimator());
        String packageName = intent.getStringExtra("com.valvoto.patcher.apk.package");
        if (fragment.adapter != null) {
            if (packageName.equals(fragment.adapter.getSelectedPackage())) {
                fragment.adapter.clearSelectedPackage();
            }
            fragment.onPackageChanged(packageName);
        }
    }
}
