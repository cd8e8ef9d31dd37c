package com.gn.clean.codebase.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

public class PermissionHelper {

    /**
     * True when this app may read usage stats. Otherwise, with showDialog, a dialog shows
     * messageRes and its button opens the usage-access settings; cancelable says whether the
     * dialog can be dismissed without choosing.
     */
    public static boolean checkUsageAccess(final Activity activity, boolean showDialog, int messageRes,
                                           int styleRes, boolean cancelable) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        boolean granted = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        if (!granted && showDialog) {
            new AlertDialog.Builder(activity, styleRes)
                    .setMessage(messageRes)
                    .setCancelable(cancelable)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return granted;
    }
}
