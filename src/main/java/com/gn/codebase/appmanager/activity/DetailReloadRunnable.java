/*
 * Runnable that makes AppDetailActivity reload its app info through loadAppInfo, so the reload can
 * be posted or scheduled.
 */
package com.gn.codebase.appmanager.activity;

class DetailReloadRunnable
  implements Runnable
{
   final AppDetailActivity activity;

   @Override
   public void run()
   {
      activity.loadAppInfo();
   }

   DetailReloadRunnable(AppDetailActivity activity)
   {
      super();
      this.activity = activity;
   }
}
