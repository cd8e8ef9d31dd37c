/*
 * Runnable for AppBackupFragment's LoadBackupTask that binds the fragment's current backup adapter
 * to its recycler view and then redraws the list.
 */
package com.gn.codebase.appmanager.fragment;

class RefreshAdapterRunnable implements Runnable {

    final AppBackupFragment.LoadBackupTask owner;

    RefreshAdapterRunnable(AppBackupFragment.LoadBackupTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.recyclerView.setAdapter(owner.fragment.backupAdapter);
        owner.fragment.backupAdapter.notifyDataSetChanged();
    }
}
