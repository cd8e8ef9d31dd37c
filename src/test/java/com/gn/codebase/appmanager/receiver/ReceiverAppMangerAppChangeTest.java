/*
 * Drives ReceiverAppMangerAppChange through package broadcasts under Robolectric, with
 * SdCardContext making a mounted card appear as a second external files folder. Each test installs
 * packages into the shadow package manager, sends ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REMOVED
 * with EXTRA_REPLACING, and idles so background work posts its results. It then checks three
 * outputs: the app's row in the content provider, the notification with id 1008, and the list
 * shown by an open ContainerActivity or AppUninstallActivity. Singletons are reset first because
 * they outlive each test while the application is new.
 */
package com.gn.codebase.appmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.AppUninstallActivityTest;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.appmanager.adapter.AppMoveAdapter;
import com.gn.codebase.base.ServiceRegistry;
import com.valvoto.patcher.apk.SdCardContext;
import com.valvoto.patcher.apk.TestApps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardContext.class)
public class ReceiverAppMangerAppChangeTest {

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        TestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An intent filter with no data scheme matches only intents that carry no data, so the
        // package: URIs built by send would not reach the receiver unless the scheme is added.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof ReceiverAppMangerAppChange) {
                w.getIntentFilter().addDataScheme("package");
            }
        }
    }

    /**
     * Every package installed here gets the upper-cased name as label, versionCode 1 and install
     * time 1000, and is then marked movable.
     */
    private void install(String pkg, int flags) throws Exception {
        TestApps.install(pkg, pkg.toUpperCase(), 1, flags, 1000L);
        movable(pkg);
    }

    /**
     * Sets the location on the package manager's own stored record, so later lookups report the
     * package as movable without a reinstall.
     */
    private void movable(String pkg) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).installLocation =
                PackageInfo.INSTALL_LOCATION_AUTO;
    }

    /**
     * Idling after the broadcast lets work the receiver hands to other threads post back before
     * the caller asserts.
     */
    private void send(String action, String pkg, boolean replacing) throws Exception {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        TestApps.idle();
    }

    /**
     * Returns -1 when the provider has no row for pkg, which the tests use to check that a removed
     * package's row is gone.
     */
    private int stored(String pkg, String column) {
        Uri uri = Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP"));
        try (Cursor c = app.getContentResolver().query(uri, null, "package=?", new String[]{pkg}, null)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex(column)) : -1;
        }
    }

    /**
     * The tests compare these values with package names, so each entry's getVersionName must
     * return its package.
     */
    private static List<String> listed(ContainerActivity activity) {
        List<String> packages = new ArrayList<>();
        AppMoveAdapter adapter = (AppMoveAdapter) ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter();
        for (AppInfo info : adapter.getApps()) {
            packages.add(info.getVersionName());
        }
        return packages;
    }

    @Test
    public void newMovableAppIsStoredNotifiedRelayedAndRemoved() throws Exception {
        SdCardContext.mount(new File(app.getCacheDir(), "card"));
        install("n.app", 0);
        send(Intent.ACTION_PACKAGE_ADDED, "n.app", false);
        assertEquals(1, stored("n.app", "install_location"));
        Notification notification = shadowOf(nm).getNotification(1008);
        assertNotNull(notification);
        // The pending intent may carry a stack of intents, and the last one is the screen that
        // opens on top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = intents[intents.length - 1];
        assertEquals(ContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("EXTRA_KEY_FRAGMENT", 0));

        // Opening the screen from the notification must cancel it, and the next asserts check
        // this.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
        TestApps.idle();
        assertNull(shadowOf(nm).getNotification(1008));
        assertEquals(List.of("n.app"), listed(activity));

        // A second package added while the screen is open must be appended to the live list, after
        // n.app.
        install("m.app", 0);
        send(Intent.ACTION_PACKAGE_ADDED, "m.app", false);
        assertEquals(List.of("n.app", "m.app"), listed(activity));

        // The package leaves the package manager before REMOVED is sent, in the same order a
        // device uses.
        shadowOf(app.getPackageManager()).removePackage("n.app");
        send(Intent.ACTION_PACKAGE_REMOVED, "n.app", false);
        assertEquals(-1, stored("n.app", "install_location"));
        assertEquals(List.of("m.app"), listed(activity));
    }

    @Test
    public void noSuggestionWithoutCardForUpdatesSystemOrOwnAppOrPreferenceOff() throws Exception {
        install("u.app", 0);
        install("s.app", ApplicationInfo.FLAG_SYSTEM);
        // The app's own package is made movable too, so only being the app itself can keep it from
        // a suggestion.
        movable(app.getPackageName());
        send(Intent.ACTION_PACKAGE_ADDED, "u.app", false);
        SdCardContext.mount(new File(app.getCacheDir(), "card"));
        // The card is mounted only now, so the first broadcast tests the no-card case and this one
        // tests an update.
        send(Intent.ACTION_PACKAGE_ADDED, "u.app", true);
        send(Intent.ACTION_PACKAGE_ADDED, "s.app", false);
        send(Intent.ACTION_PACKAGE_ADDED, app.getPackageName(), false);
        // A REMOVED with replacing set is the first half of an update, so u.app's row must
        // survive, as the next assert checks.
        send(Intent.ACTION_PACKAGE_REMOVED, "u.app", true);
        assertEquals(1, stored("u.app", "install_location"));
        // s.app was marked movable by install, yet as a system app its stored location is 0.
        assertEquals(0, stored("s.app", "install_location"));
        // commit writes synchronously, so the receiver reads the turned-off preference on the very
        // next broadcast.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_move_to_sd), false).commit();
        send(Intent.ACTION_PACKAGE_ADDED, "u.app", false);
        // An empty list also proves that none of the earlier broadcasts posted a notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void updateKeepsOpenListAndStoresNewVersion() throws Exception {
        // 12 << 20 is 12 × 1048576 bytes, shown as 12 MB; Notes adds 3 MB, so the total reads 15
        // MB.
        AppUninstallActivityTest.app("c.cam", "Camera", 0, 12 << 20, 1000);
        AppUninstallActivityTest.app("n.notes", "Notes", 0, 3 << 20, 2000);
        AppUninstallActivity a = AppUninstallActivityTest.open();
        String before = AppUninstallActivityTest.labels(a) + AppUninstallActivityTest.total(a);
        assertEquals("Camera,Notes Camera|12 MB|15|MB|", before);
        // Reinstalls Camera with the same label, flags and install time but versionCode 4, so only
        // the version changes.
        TestApps.install("c.cam", "Camera", 4, 0, 1000);
        // An update arrives as a replacing REMOVED followed by a replacing ADDED, and the open
        // list and total must not change across the pair.
        send(Intent.ACTION_PACKAGE_REMOVED, "c.cam", true);
        send(Intent.ACTION_PACKAGE_ADDED, "c.cam", true);
        assertEquals(before, AppUninstallActivityTest.labels(a) + AppUninstallActivityTest.total(a));
        assertEquals(4, stored("c.cam", "ver_code"));
    }
}
