/*
 * Cancel button handler for the backup dialog: it interrupts the running backup task and then
 * closes the dialog.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final BackupProgressDialog dialog;

    CancelClickListener(BackupProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel(true) makes isCancelled return true, which ends both the per-app loop and the
        // chunked copy.
        this.dialog.backupTask.cancel(true);
        this.dialog.dismiss();

    }
}
