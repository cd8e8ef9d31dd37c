/*
 * Checks how AppSizeObserver handles PackageStats results. A failed result changes nothing. A
 * successful one stores code plus data size in that package's app_size column and sends one local
 * APP_SIZE_ACTION broadcast carrying the size and the package. The test seeds two rows without a
 * size, records every broadcast, calls onGetStatsCompleted directly, and idles through TestApps
 * before each check.
 */
package com.gn.clean.codebase.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.base.ServiceRegistry;
import com.valvoto.patcher.apk.TestApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSizeObserverTest {

    private Application app;
    private Uri uri;

    private long size(String pkg) {
        // The query assumes the package's row exists: moveToFirst is not checked, so a missing row
        // would fail on getLong.
        try (Cursor c = app.getContentResolver().query(uri, null, "package=?", new String[]{pkg}, null)) {
            c.moveToFirst();
            return c.getLong(c.getColumnIndex("app_size"));
        }
    }

    @Test
    public void completedStatsAreStoredOnTheRowAndBroadcast() throws Exception {
        TestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        uri = Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP"));
        // The rows are inserted without app_size, and the asserts below read -1 for them, so -1 is
        // what an unset size reads as.
        for (String pkg : new String[]{"p.one", "p.two"}) {
            ContentValues values = new ContentValues();
            values.put("package", pkg);
            values.put("install_location", 1);
            app.getContentResolver().insert(uri, values);
        }
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("APP_SIZE_ACTION"));
        // SizeTask is an inner class, so it is created through the AppSizeLoader singleton for
        // this application with the outer.new form.
        AppSizeObserver observer = new AppSizeObserver(AppSizeLoader.getInstance(app).new SizeTask("p.one"));
        PackageStats stats = new PackageStats("p.one");
        // The expected stored size is codeSize + dataSize = 1000 + 200 = 1200.
        stats.codeSize = 1000;
        stats.dataSize = 200;

        // With succeeded set to false, neither the row nor the broadcast list may change.
        observer.onGetStatsCompleted(stats, false);
        // Idling lets any work the observer posted finish before the row is read.
        TestApps.idle();
        assertEquals(-1, size("p.one"));
        assertTrue(received.isEmpty());

        observer.onGetStatsCompleted(stats, true);
        TestApps.idle();
        assertEquals(1200, size("p.one"));
        // p.two still reads -1, so only the row named in the stats is written.
        assertEquals(-1, size("p.two"));
        assertEquals(1, received.size());
        assertEquals(1200, received.get(0).getLongExtra("APP_SIZE_EXTRA", 0));
        assertEquals("p.one", received.get(0).getStringExtra("APP_PACKAGE_EXTRA"));
    }
}
