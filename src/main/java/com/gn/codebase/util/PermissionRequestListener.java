/*
 * Positive-button handler that asks the fragment to request one runtime permission; the outcome
 * arrives in that fragment's onRequestPermissionsResult with the stored request code.
 */
package com.gn.codebase.util;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

final class PermissionRequestListener implements DialogInterface.OnClickListener {

    private final Fragment fragment;
    private final String permission;
    private final int requestCode;

    PermissionRequestListener(Fragment fragment, String permission, int requestCode) {

        this.fragment = fragment;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }
}
