/*
 * Click handler that opens the system uninstall screen for the package shown in AppDetailActivity,
 * started for a result with request code 0.
 */
package com.gn.codebase.appmanager.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UninstallClickListener
  implements android.view.View.OnClickListener
{
   final AppDetailActivity activity;

   @Override
   public void onClick(View v)
   {
      try
      {
         // The "package:" URI names the app to remove; any failure to start the activity is caught
         // and only logged, so the click then does nothing.
         Uri uri = Uri.parse("package:" + activity.packageId);
         Intent intent = new Intent(Intent.ACTION_DELETE, uri);
         activity.startActivityForResult(intent, 0);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   UninstallClickListener(AppDetailActivity activity)
   {
      super();
      this.activity = activity;
   }
}
