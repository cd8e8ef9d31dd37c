/*
 * Applies a size broadcast to the backup list. A positive size is passed to the adapter with the
 * package name, and the list is re-sorted by name and redrawn only when the adapter reports a
 * change.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.appmanager.comparator.ComparatorFactory;

import java.util.Collections;

class AppBackupSizeReceiver extends BroadcastReceiver {

    final AppBackupFragment fragment;

    AppBackupSizeReceiver(AppBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing size extra defaults to -1, so it fails the positive check, as does a size of
        // zero.
        long appSize = intent.getLongExtra("APP_SIZE_EXTRA", -1);
        String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
        if (appSize > 0) {
            if (fragment.backupAdapter.updateSize(packageName, appSize)) {
                Collections.sort(fragment.backupAdapter.getApps(), ComparatorFactory.newNameComparator());
                fragment.backupAdapter.notifyDataSetChanged();
            }
        }
    }
}
