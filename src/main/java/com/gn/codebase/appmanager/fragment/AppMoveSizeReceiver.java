/*
 * Applies a size broadcast to the move list. A positive size goes to the adapter, and the list is
 * re-sorted with the status comparator and redrawn only when the adapter reports a change.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.appmanager.comparator.ComparatorFactory;

import java.util.Collections;

class AppMoveSizeReceiver extends BroadcastReceiver {

    final AppMoveFragment fragment;

    AppMoveSizeReceiver(AppMoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The -1 default for a missing size extra keeps such broadcasts, and zero sizes, from
        // reaching the adapter.
        long appSize = intent.getLongExtra("APP_SIZE_EXTRA", -1);
        String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
        if (appSize > 0) {
            if (fragment.moveAdapter.updateSize(packageName, appSize)) {
                Collections.sort(fragment.moveAdapter.getApps(), ComparatorFactory.newStatusComparator());
                fragment.moveAdapter.notifyDataSetChanged();
            }
        }
    }
}
