/*
 * Runnable that applies loaded app details to AppDetailActivity: it sets the title from the label,
 * builds a DetailAdapter from the prepared rows and attaches it to the recycler view. It touches
 * views, so it must run on the UI thread.
 */
package com.gn.codebase.appmanager.activity;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.adapter.DetailAdapter;

import java.util.ArrayList;

class DetailListUpdater
  implements Runnable
{
   final AppDetailActivity activity;
   final AppInfo appInfo;
   final ArrayList rows;

   @Override
   public void run()
   {
      activity.appTitle.setText(appInfo.getLabel());
      // Keeping the adapter on the activity lets AppSizeReceiver fill in the size row later.
      activity.adapter = new DetailAdapter(activity, rows);
      activity.recyclerView.setAdapter(activity.adapter);
   }

   DetailListUpdater(AppDetailActivity activity, AppInfo appInfo, ArrayList rows)
   {
      super();
      this.activity = activity;
      this.appInfo = appInfo;
      this.rows = rows;
   }
}
