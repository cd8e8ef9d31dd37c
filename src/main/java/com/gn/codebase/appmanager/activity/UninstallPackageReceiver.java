package com.gn.codebase.appmanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.ui.animator.InstantItemAnimator;
import com.gn.codebase.util.InstallTimeFormatter;

/**
 * Keeps AppUninstallActivity's list in step with package install and remove broadcasts. Any other
 * action changes nothing but the animator.
 */
class UninstallPackageReceiver extends BroadcastReceiver
{
   final AppUninstallActivity activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Switches a fade animator to an instant one before the list changes below.
      if (activity.recyclerView.getItemAnimator() instanceof FadeItemAnimator)
         activity.recyclerView.setItemAnimator(new InstantItemAnimator());

      // A list that found no apps has no adapter to change.
      if (activity.adapter == null)
         return;
      String packageName = intent.getStringExtra("com.valvoto.patcher.apk.package");
      if (intent.getAction().equals("com.valvoto.patcher.apk.install"))
      {
         String projection[] = {
          "_id", "package", "app_name", "app_size", "install_time", "app_type", "install_location"
         };
         // The provider URI is read from the string store under "CONTENT_URI_KEY_APP". Only the
         // first row matching the package is used. When no row matches, nothing is added.
         Uri appUri = Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP"));
         Cursor cursor = activity.getContentResolver().query(appUri, projection, "package=?", new String[] {
             packageName
         }, null, null);
         if (cursor != null && cursor.getCount() > 0)
         {
            cursor.moveToFirst();
            AppInfo appInfo = new AppInfo();
            appInfo.setLabel(cursor.getString(cursor.getColumnIndex("app_name")));
            // The package name goes into the version name field, the install time into lastUsed,
            // and install_location into state. Readers of this AppInfo must expect that mapping.
            appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("package")));
            appInfo.setFlags(cursor.getInt(cursor.getColumnIndex("app_type")));
            appInfo.setDataPath("");
            appInfo.setLastUsed(cursor.getLong(cursor.getColumnIndex("install_time")));
            appInfo.setCategory(InstallTimeFormatter.formatInstallTime(activity.getApplicationContext(), appInfo.getLastUsed()));
            appInfo.setState(cursor.getInt(cursor.getColumnIndex("install_location")));
            // The new entry is appended to the end of the adapter's list and shown, and the
            // totals are recomputed.
            activity.adapter.getApps().add(appInfo);
            activity.adapter.notifyItemInserted(activity.adapter.getApps().size() - 1);
            activity.refreshTotals();
         }
         if (cursor != null)
            cursor.close();
      }
      else
      if (intent.getAction().equals("com.valvoto.patcher.apk.remove"))
      {
         // The row is removed and the totals are recomputed.
         activity.adapter.removeApp(packageName);
         activity.refreshTotals();
      }
   }

   UninstallPackageReceiver(AppUninstallActivity activity)
   {
      super();
      this.activity = activity;
   }
}
