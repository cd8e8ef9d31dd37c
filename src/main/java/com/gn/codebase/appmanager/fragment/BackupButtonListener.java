/*
 * Starts a backup from the backup screen's button. With no adapter yet, or nothing selected, it
 * shows a short snackbar; otherwise it opens a BackupProgressDialog over the selected items.
 */
package com.gn.codebase.appmanager.fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.gn.codebase.appmanager.R;

class BackupButtonListener implements View.OnClickListener {

    final AppBackupFragment fragment;

    BackupButtonListener(AppBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int selectedCount = (fragment.backupAdapter == null) ? 0 : fragment.backupAdapter.getSelectedCount();
        if (selectedCount == 0) {
            Snackbar.make(fragment.recyclerView, R.string.no_app_selected, Snackbar.LENGTH_SHORT).setAction(null, null).show();
        } else {
            fragment.progressDialog = new BackupProgressDialog(fragment.backupAdapter.getSelectedItems());
            // Setting the fragment as the dialog's target is what lets the dialog cast it to
            // OnBackupListener in onAttach.
            fragment.progressDialog.setTargetFragment(fragment, 0);
            fragment.progressDialog.show(fragment.getFragmentManager(), "backupdialog");
        }
    }
}
