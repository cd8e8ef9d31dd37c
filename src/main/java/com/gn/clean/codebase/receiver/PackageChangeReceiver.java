package com.gn.clean.codebase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gn.clean.codebase.apps.AppDatabaseSync;
import com.gn.codebase.base.ServiceRegistry;

/**
 * Keeps the app table in step with package broadcasts before the subclass relays them. An
 * update's replacing removal and addition are not relayed: the app stays installed.
 */
public abstract class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * The package named by the broadcast's "package:" data.
     */
    protected String packageName;

    protected abstract void handlePackageEvent(Context context, String action);

    @Override
    public void onReceive(Context context, Intent intent) {
        packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            new AppDatabaseSync(context).onPackageChanged(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            // An update sends a replacing removal before its addition; the row is kept for it.
            context.getContentResolver().delete(
                    Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")),
                    "package=?", new String[]{packageName});
        }
        if (!replacing) {
            handlePackageEvent(context, action);
        }
    }
}
