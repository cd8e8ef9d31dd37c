/*
 * Runs AppDatabaseSync on the service's application context, then stops the service once that sync
 * call returns.
 */
package com.gn.clean.codebase.service;

import com.gn.clean.codebase.apps.AppDatabaseSync;

class ScanRunnable implements Runnable
{
    final AppListScanService service;

    ScanRunnable(AppListScanService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        new AppDatabaseSync(service.getApplicationContext()).sync();
        service.stopSelf();
    }
}
