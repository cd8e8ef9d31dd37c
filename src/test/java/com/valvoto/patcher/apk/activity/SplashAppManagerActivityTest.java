/*
 * Checks first launch. The splash starts AppListScanService, which fills the app table. The splash
 * sets dataLoaded and then waits for a delay before opening MainActivity and finishing. The
 * table's rows are then read back and compared.
 */
package com.valvoto.patcher.apk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.gn.clean.codebase.service.AppListScanService;
import com.gn.codebase.base.ServiceRegistry;
import com.valvoto.patcher.apk.TestApps;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashAppManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApps.resetSingletons();
    }

    @Test
    public void scanFillsAppInfoAndMainOpensAfterDelay() throws Exception {
        // install returns the record, and installing it again after the change replaces the
        // package manager's copy with the new location.
        PackageInfo movable = TestApps.install("a.user", "A", 3, 0, 1000L);
        movable.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        shadowOf(app.getPackageManager()).installPackage(movable);
        PackageInfo onSd = TestApps.install("b.user", "B", 4, ApplicationInfo.FLAG_EXTERNAL_STORAGE, 2000L);
        onSd.installLocation = PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
        shadowOf(app.getPackageManager()).installPackage(onSd);
        TestApps.install("c.system", "C", 5, ApplicationInfo.FLAG_SYSTEM, 3000L);
        // The android package is installed as a system app but is missing from the expected rows,
        // so the scan leaves it out.
        TestApps.install("android", "Android", 6, ApplicationInfo.FLAG_SYSTEM, 3000L);

        SplashAppManagerActivity splash = Robolectric.buildActivity(SplashAppManagerActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppListScanService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppListScanService.class, service).create().startCommand(0, 1);
        // Polls for up to 500 × 10 ms, idling the looper so results from the service's threads are
        // delivered.
        for (int i = 0; i < 500 && !splash.dataLoaded; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.dataLoaded);
        // Loading alone must not open the next screen, because the splash still waits for its
        // delay.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 1500 ms of looper time is enough to cover the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TreeMap<String, String> rows = new TreeMap<>();
        Cursor c = app.getContentResolver().query(Uri.parse(ServiceRegistry.instance.getStringStore()
                .getString("CONTENT_URI_KEY_APP")), null, null, null, null);
        while (c.moveToNext()) {
            rows.put(c.getString(c.getColumnIndex("package")), c.getString(c.getColumnIndex("app_name")) + ","
                    + c.getInt(c.getColumnIndex("app_type")) + "," + c.getInt(c.getColumnIndex("install_location"))
                    + "," + c.getInt(c.getColumnIndex("ver_code")));
        }
        c.close();
        // Each value is name, app_type, install_location, ver_code. a.user set to AUTO is stored
        // as location 1, and b.user on external storage as 2. c.system gets type 2 and location 0.
        // The TreeMap orders rows by package so the string is stable.
        assertEquals("{a.user=A,0,1,3, b.user=B,0,2,4, c.system=C,2,0,5}", rows.toString());
    }
}
