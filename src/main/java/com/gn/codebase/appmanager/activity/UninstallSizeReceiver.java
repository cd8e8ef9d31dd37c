package com.gn.codebase.appmanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.util.FileSizeFormatter;

/**
 * Adds each reported app size to AppUninstallActivity's running total.
 */
class UninstallSizeReceiver extends BroadcastReceiver
{
   final AppUninstallActivity activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      long size = intent.getLongExtra("APP_SIZE_EXTRA", -1L);
      String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
      // The total grows only for a size above zero that updateSize accepts. The list is
      // re-sorted afterwards because its order can depend on size.
      if (size > 0L && activity.adapter.updateSize(packageName, size))
      {
         activity.totalSize += size;
         // The number and its unit are shown in two separate views.
         activity.releaseText.setText(FileSizeFormatter.formatSizeWithUnit(activity.totalSize, false));
         activity.unitText.setText(FileSizeFormatter.getSizeUnit(activity.totalSize));
         activity.refreshTotals();
         activity.sortApps();
      }
   }

   UninstallSizeReceiver(AppUninstallActivity activity)
   {
      super();
      this.activity = activity;
   }
}
