/*
 * Receives a broadcast carrying an app's size and package name and, when it matches the package
 * shown in AppDetailActivity, stops listening and writes the formatted size into the detail
 * adapter's size row.
 */
package com.gn.codebase.appmanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.util.FileSizeFormatter;

class AppSizeReceiver extends BroadcastReceiver
{
   final AppDetailActivity activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      long size = intent.getLongExtra("APP_SIZE_EXTRA", -1L);
      String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
      // A missing size extra gives -1, so only a positive size for the package on screen is
      // accepted; the activity's size receiver is then unregistered so later broadcasts are
      // ignored.
      if (size > 0L && activity.packageId != null && activity.packageId.equals(packageName))
      {
         LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.sizeReceiver);
         // The adapter may still be null if the detail list has not been built yet, and then the
         // size is dropped.
         if (activity.adapter != null)
            activity.adapter.setRowValue(FileSizeFormatter.formatSize(size));
      }
   }

   AppSizeReceiver(AppDetailActivity activity)
   {
      super();
      this.activity = activity;
   }
}
