/*
 * Runnable that attaches AppUninstallActivity's current adapter to its recycler view and reports a
 * full data change, so the whole list redraws.
 */
package com.gn.codebase.appmanager.activity;

class UninstallAdapterUpdater
  implements Runnable
{
   final AppUninstallActivity activity;

   @Override
   public void run()
   {
      activity.recyclerView.setAdapter(activity.adapter);
      activity.adapter.notifyDataSetChanged();
   }

   UninstallAdapterUpdater(AppUninstallActivity activity)
   {
      super();
      this.activity = activity;
   }
}
