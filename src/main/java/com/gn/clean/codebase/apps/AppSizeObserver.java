package com.gn.clean.codebase.apps;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.base.ServiceRegistry;

/**
 * Receives the measured size of the package that its SizeTask asked for, stores it as app_size and
 * tells the open screens through the local "APP_SIZE_ACTION" broadcast.
 */
class AppSizeObserver extends IPackageStatsObserver.Stub {

    final AppSizeLoader.SizeTask sizeTask;

    AppSizeObserver(AppSizeLoader.SizeTask sizeTask) {
        this.sizeTask = sizeTask;
    }

    /**
     * Runs on a binder thread. A failed measurement changes nothing.
     */
    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        if (!succeeded || stats == null) {
            return;
        }
        long size = stats.codeSize + stats.dataSize + stats.cacheSize;
        // A SizeTask exists only once the loader does, so this returns the loader that made it.
        Context context = AppSizeLoader.getInstance(null).context;
        ContentValues values = new ContentValues();
        values.put("app_size", size);
        context.getContentResolver().update(
                Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")),
                values, "package=?", new String[]{sizeTask.packageName});
        Intent intent = new Intent("APP_SIZE_ACTION");
        intent.putExtra("APP_SIZE_EXTRA", size);
        intent.putExtra("APP_PACKAGE_EXTRA", sizeTask.packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
