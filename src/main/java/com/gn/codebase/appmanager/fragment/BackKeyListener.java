/*
 * Dialog key listener that swallows the Back key so a backup progress dialog cannot be closed with
 * it and must be cancelled through its button instead.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final BackupProgressDialog dialog;

    BackKeyListener(BackupProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // disable back key.
            return true;
        }

        // Returning false leaves every other key to the dialog's default handling.
        return false;
    }
}
