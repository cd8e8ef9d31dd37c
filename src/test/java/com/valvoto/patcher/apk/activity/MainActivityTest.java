/*
 * Checks MainActivity's toolbar menu. The rate item opens the store link and falls back to the web
 * page when only a browser can handle it. The item with id 7 is titled More apps and opens
 * PromotionActivity, and back finishes the activity.
 */
package com.valvoto.patcher.apk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.gn.codebase.activity.PromotionActivity;
import com.valvoto.patcher.apk.R;
import com.valvoto.patcher.apk.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApps.resetSingletons();
    }

    @Test
    public void menuRatePromotionAndBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The item is looked up by the plain id 7, not by a resource id.
        assertEquals("More apps", menu.findItem(7).getTitle().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_rate));
        // Activity checking is off here, so the start is recorded whether or not anything can
        // handle the store link.
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.valvoto.patcher.apk", rate.getDataString());

        // Without a store app, rate falls back to the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.valvoto.patcher.apk"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checking on, the store intent has no handler and throws, which sends rate down its
        // web fallback.
        shadowOf(app).checkActivities(true);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_rate));
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        // Checking is turned off again so the PromotionActivity start below is recorded without a
        // resolver.
        shadowOf(app).checkActivities(false);

        main.onOptionsItemSelected(menu.findItem(7));
        assertEquals(PromotionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
