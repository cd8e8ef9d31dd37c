/*
 * Checks AppDetailActivity. It covers opening from the uninstall list, the detail rows for a user
 * app and an updated system app, the intents behind the options menu, and closing when the app is
 * uninstalled or was never installed. Apps come from AppUninstallActivityTest's fixture. resolve
 * registers a ResolveInfo for an intent; open builds the activity and idles until it has an
 * adapter or is finishing; select picks a menu item and returns the intent it started; rows
 * renders the first ten rows as text.
 */
package com.gn.codebase.appmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.gn.codebase.appmanager.R;
import com.valvoto.patcher.apk.TestApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    @Before
    public void setUp() throws Exception {
        // Reuses the uninstall list's setUp, so both the installed packages and the app table rows
        // match that fixture. For example, a.user is the user app "alpha" with size 1024 and time
        // 2000.
        new AppUninstallActivityTest().setUp();
    }

    private void resolve(Intent intent, String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        // Registers the component so package-manager queries for this intent return it. Here that
        // drives the "Starts at boot" row and the launch menu item.
        shadowOf(pm).addResolveInfoForIntent(intent, info);
    }

    private static AppDetailActivity open(Intent intent) throws Exception {
        AppDetailActivity d = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // Loading may take several idle rounds. The loop stops once the adapter is set or the
        // activity is finishing, and gives up after 50 rounds so a screen that never loads cannot
        // hang the test.
        for (int i = 0; i < 50 && d.adapter == null && !d.isFinishing(); i++) TestApps.idle();
        return d;
    }

    private static AppDetailActivity open(String pkg) throws Exception {
        return open(new Intent().putExtra("EXTRA_KEY_PACKAGE_ID", pkg));
    }

    private static Intent select(AppDetailActivity d, int item) {
        d.onOptionsItemSelected(new RoboMenuItem(item));
        return shadowOf(d).getNextStartedActivity();
    }

    private static List<String> rows(AppDetailActivity d) {
        List<String> rows = new ArrayList<>();
        // Each row comes from a freshly bound holder via AppUninstallActivityTest.row, so rows
        // below the visible area can be read as well.
        for (int i = 0; i < 10; i++) rows.add(AppUninstallActivityTest.row(d.recyclerView, i));
        return rows;
    }

    @Test
    public void rowTapOpensDetailsWithTheirRows() throws Exception {
        // Only a.user answers BOOT_COMPLETED, so it reads "Starts at boot|Yes|" while d.upd reads
        // "No".
        resolve(new Intent(Intent.ACTION_BOOT_COMPLETED), "a.user", "a.Boot");
        AppUninstallActivity list = AppUninstallActivityTest.open();
        // Position 0 of the name-sorted list is alpha, the a.user package.
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail screen is started for a result, which lets the list learn of an uninstall
        // made there.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AppDetailActivity.class.getName() + " a.user",
                next.getComponent().getClassName() + " " + next.getStringExtra("EXTRA_KEY_PACKAGE_ID"));
        AppDetailActivity d = open(next);
        assertEquals("alpha", d.appTitle.getText().toString());
        List<String> rows = rows(d);
        // Version code 3 and "1 KB" come from app(), which installs every package at version 3 and
        // gives a.user an app_size of 1024.
        assertEquals(List.of("Basic|", "Package name|a.user|", "Version code|3|", "Version name|3.0|", "Size|1 KB|",
                "Type|User apps|", "Starts at boot|Yes|"), rows.subList(0, 7));
        String path = pm.getApplicationInfo("a.user", 0).publicSourceDir;
        // Row 7 is skipped. User apps are stored with install_location 2, shown as "SD card";
        // d.upd has 1, shown below as "Phone storage".
        assertEquals(List.of("Location|SD card|", "Path|" + path + "|"), rows.subList(8, 10));

        rows = rows(open("d.upd"));
        assertEquals(List.of("Type|System apps|", "Starts at boot|No|"), rows.subList(5, 7));
        assertEquals("Location|Phone storage|", rows.get(8));
    }

    @Test
    public void menuStartsItsIntents() throws Exception {
        // The launcher intent is limited to a.user, so the launch item resolves to the a.Main
        // component registered here.
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("a.user"), "a.user", "a.Main");
        AppDetailActivity d = open("a.user");
        assertEquals("a.Main", select(d, R.id.menu_launch).getComponent().getClassName());
        Intent settings = select(d, R.id.menu_app_settings);
        // App settings opens the system details screen with a package: URI for the app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:a.user", settings.getAction() + " " + settings.getData());
        assertEquals("market://details?id=a.user", select(d, R.id.menu_store).getDataString());
        Intent share = select(d, R.id.menu_share);
        assertEquals(Intent.ACTION_SEND + " http://play.google.com/store/apps/details?id=a.user",
                share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uninstallButtonAndGoneAppCloseTheScreen() throws Exception {
        // A package that is not installed makes the screen finish straight away and show this
        // toast.
        assertTrue(open("x.gone").isFinishing());
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());

        AppDetailActivity d = open("a.user");
        d.findViewById(R.id.uninstall_fab).performClick();
        Intent delete = shadowOf(d).getNextStartedActivityForResult().intent;
        AppUninstallActivityTest.assertDelete(delete, "a.user");
        // A cancelled uninstall leaves the screen open. RESULT_OK closes it only after the package
        // has actually been removed from the package manager.
        shadowOf(d).receiveResult(delete, Activity.RESULT_CANCELED, null);
        assertFalse(d.isFinishing());
        shadowOf(pm).deletePackage("a.user");
        shadowOf(d).receiveResult(delete, Activity.RESULT_OK, null);
        assertTrue(d.isFinishing());

        // An updated system app closes once only its factory version is left.
        d = open("d.upd");
        // A result of OK alone does not close the screen while d.upd is still installed with its
        // update flag.
        d.onActivityResult(0, Activity.RESULT_OK, null);
        assertFalse(d.isFinishing());
        // Installs d.upd again with FLAG_SYSTEM but without FLAG_UPDATED_SYSTEM_APP, so the next
        // result sees only a plain system app.
        TestApps.install("d.upd", "Delta", 1, ApplicationInfo.FLAG_SYSTEM, 5000);
        d.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(d.isFinishing());
    }
}
