package com.gn.clean.codebase.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Mirrors the installed apps into the app table. The sync runs on its own thread, and
 * ScanRunnable stops the service when it is done.
 */
public class AppListScanService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        new Thread(new ScanRunnable(this)).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
