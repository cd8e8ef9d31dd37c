/*
 * Robolectric tests for the move-to-SD screen, which ContainerActivity opens for fragment extra 2.
 * setUp installs three packages, one flagged FLAG_EXTERNAL_STORAGE. It also inserts four provider
 * rows with an install_location each, one of them for a package that is not installed. The first
 * test mounts a card and opens the screen from the main activity's card. It checks which apps are
 * listed, the section headers and the stored location that gets corrected. It also checks the
 * settings intent a row opens and an app added by broadcast. The second test checks that nothing
 * is listed without a card.
 */
package com.gn.codebase.appmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.customview.section.SectionAdapter;
import com.valvoto.patcher.apk.SdCardContext;
import com.valvoto.patcher.apk.TestApps;
import com.valvoto.patcher.apk.activity.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SdCardContext shadow lets the first test mount a card; the second test leaves it unmounted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardContext.class)
public class AppMoveFragmentTest {

    private Application app;
    private Uri uri;

    @Before
    public void setUp() throws Exception {
        TestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        uri = Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP"));
        // Stored locations: a.phone is 1 and b.card is 1 even though its app carries
        // FLAG_EXTERNAL_STORAGE. c.fixed is 0, and d.gone is 2 with no installed package.
        TestApps.install("a.phone", "Phone", 1, 0, 1000L);
        TestApps.install("b.card", "Card", 1, ApplicationInfo.FLAG_EXTERNAL_STORAGE, 2000L);
        TestApps.install("c.fixed", "Fixed", 1, 0, 3000L);
        row("a.phone", 1);
        row("b.card", 1);
        row("c.fixed", 0);
        row("d.gone", 2);
    }

    /**
     * app_name is set to the package, so the listed names equal package names.
     */
    private void row(String pkg, int location) {
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        values.put("app_name", pkg);
        values.put("app_type", 0);
        values.put("install_time", 1000L);
        values.put("app_size", 4096L);
        values.put("install_location", location);
        app.getContentResolver().insert(uri, values);
    }

    /**
     * Reads the first matching row. It assumes the row exists, because moveToFirst is not checked.
     * Try-with-resources closes the cursor.
     */
    private int location(String pkg) {
        try (Cursor c = app.getContentResolver().query(uri, null, "package=?", new String[]{pkg}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("install_location"));
        }
    }

    /**
     * Asserts the activity is not finishing, so the test fails here rather than on a null
     * fragment.
     */
    private AppMoveFragment open(Intent intent) throws Exception {
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        TestApps.idle();
        assertFalse(activity.isFinishing());
        return (AppMoveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void overviewCardOpensMoveScreenWithAppsByStorage() throws Exception {
        SdCardContext.mount(new File(app.getCacheDir(), "card"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 1008 is posted before the screen opens, so a later check can show
        // that opening the move screen clears it.
        nm.notify(1008, new NotificationCompat.Builder(app).setSmallIcon(R.drawable.ic_sd).build());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.move_to_sd).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("EXTRA_KEY_FRAGMENT", 0));

        AppMoveFragment fragment = open(next);
        assertNull(shadowOf(nm).getNotification(1008));
        // Only a.phone and b.card are listed. c.fixed has location 0, and d.gone is not installed.
        // The test reads the packages through getVersionName.
        assertEquals(2, fragment.moveAdapter.getItemCount());
        assertEquals("a.phone", fragment.moveAdapter.getApps().get(0).getVersionName());
        assertEquals("b.card", fragment.moveAdapter.getApps().get(1).getVersionName());
        // b.card's stored location is rewritten from 1 to 2 to match its FLAG_EXTERNAL_STORAGE
        // app, while a.phone keeps 1.
        assertEquals(2, location("b.card"));
        assertEquals(1, location("a.phone"));

        RecyclerView list = fragment.recyclerView;
        // The section adapter is read by reflection from the first item decoration, with one
        // header per storage.
        SectionAdapter sections = ReflectionHelpers.getField(list.getItemDecorationAt(0), "sectionAdapter");
        assertEquals("Phone storage", ((TextView) sections.getHeader(0).findViewById(R.id.list_header)).getText());
        assertEquals("SD card", ((TextView) sections.getHeader(1).findViewById(R.id.list_header)).getText());

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        TextView button = holder.itemView.findViewById(R.id.list_item_app_btn);
        // b.card is on the card, so its button reads "To phone". Clicking it opens the system
        // app-details screen for that package.
        assertEquals("To phone", button.getText());
        button.performClick();
        Intent settings = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:b.card"), settings.getData());

        TestApps.install("e.new", "New", 1, 0, 4000L);
        // The new app is stored at location 1 and relayed by broadcast. After idling it appears at
        // adapter position 2, after the two existing entries.
        row("e.new", 1);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.valvoto.patcher.apk.install")
                .putExtra("com.valvoto.patcher.apk.package", "e.new"));
        TestApps.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("e.new", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.list_item_primary_app)).getText());
    }

    @Test
    public void withoutCardAppsAreLeftOut() throws Exception {
        AppMoveFragment fragment = open(new Intent(app, ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 2));
        // With no card mounted, nothing is listed and b.card's stored location stays 1.
        assertEquals(0, fragment.moveAdapter.getItemCount());
        assertEquals(1, location("b.card"));
    }
}
