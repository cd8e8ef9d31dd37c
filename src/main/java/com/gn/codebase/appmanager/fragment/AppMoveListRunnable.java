/*
 * Runnable that puts a prepared app list into AppMoveFragment's adapter and redraws it; it does
 * nothing once the fragment is no longer added.
 */
package com.gn.codebase.appmanager.fragment;

import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.ui.animator.InstantItemAnimator;

import java.util.ArrayList;

class AppMoveListRunnable implements Runnable {

    final AppMoveFragment fragment;
    final ArrayList list;

    AppMoveListRunnable(AppMoveFragment fragment, ArrayList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            // The fade animator is swapped for an instant one only when the adapter already holds
            // apps, so the first filled list keeps the FadeItemAnimator.
            if ((fragment.moveAdapter.getApps() != null) && (fragment.moveAdapter.getApps().size() > 0) && (fragment.recyclerView.getItemAnimator() instanceof FadeItemAnimator)) {
                fragment.recyclerView.setItemAnimator(new InstantItemAnimator());
            }
            fragment.moveAdapter.setApps(list);
            fragment.moveAdapter.notifyDataSetChanged();
        }
    }
}
