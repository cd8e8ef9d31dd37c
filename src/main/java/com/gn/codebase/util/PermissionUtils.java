/*
 * Checks runtime permissions. When the platform says an explanation is due, it shows a rationale
 * dialog whose accept button triggers the real permission request and whose deny button just
 * closes it.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.gn.codebase.R;

public class PermissionUtils {

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        int permissionStatus = ContextCompat.checkSelfPermission(context, permission);
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null without showing anything when shouldShowRequestPermissionRationale is false, as
     * on a first request. Otherwise it returns the dialog already shown, so a caller keeps it only
     * to dismiss it later.
     */
    @Nullable
    @CheckResult
    public static AlertDialog showPermissionRationale(@NonNull Fragment fragment,
                                                      @NonNull String permission,
                                                      int requestPermissionRequestCode,
                                                      @NonNull String permissionRationale) {
        AlertDialog alertDialog = null;
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            alertDialog = new AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.permission_explanation_title)
                    .setMessage(buildRationaleMessage(fragment.getContext(), permissionRationale))
                    .setPositiveButton(R.string.permission_understand,
                            new PermissionRequestListener(fragment, permission, requestPermissionRequestCode))
                    .setNegativeButton(R.string.permission_deny, new CancelClickListener())
                    .create();
            // Back press and outside taps are disabled, so the dialog closes only through one of
            // its two buttons.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        return alertDialog;
    }

    @NonNull
    private static String buildRationaleMessage(@NonNull Context context, @NonNull String permissionRationale) {
        // The explanation template is filled with the app's label from its application labelRes.
        // The caller's rationale is prepended with no separator, so any spacing must come from the
        // rationale text itself.
        String permissionExplanationMessage = String.format(
                context.getString(R.string.permission_explanation_message),
                context.getString(context.getApplicationInfo().labelRes));
        return permissionRationale + permissionExplanationMessage;
    }
}
