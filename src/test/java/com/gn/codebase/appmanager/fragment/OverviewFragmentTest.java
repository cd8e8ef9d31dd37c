/*
 * Robolectric tests for the main activity's overview cards: their labels, the activities their
 * clicks start, and the secondary text of the move-to-SD card. Without a card that text says the
 * card is not mounted and the card takes no click. With a card mounted through the SdCardContext
 * shadow, it counts provider rows whose install_location is 1, and it is refreshed on resume.
 */
package com.gn.codebase.appmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.base.ServiceRegistry;
import com.valvoto.patcher.apk.SdCardContext;
import com.valvoto.patcher.apk.TestApps;
import com.valvoto.patcher.apk.activity.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

    /**
     * Set when each test instance is built, so every test reads the current test application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApps.resetSingletons();
    }

    @Test
    public void cardsWithoutSdCard() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Uninstall apps", text(main, R.id.app_uninstall, R.id.card_row_primary));
        assertEquals("Back up apps", text(main, R.id.app_backup, R.id.card_row_primary));
        assertEquals("APK files", text(main, R.id.apk_manager, R.id.card_row_primary));
        assertEquals("Move to SD card", text(main, R.id.move_to_sd, R.id.card_row_primary));
        assertEquals("SD card not mounted", text(main, R.id.move_to_sd, R.id.card_row_secondary));
        // performClick returns false, so the move card has no click listener while the card is
        // unmounted.
        assertFalse(main.findViewById(R.id.move_to_sd).performClick());

        // Uninstall starts its own activity, while backup and APK files start ContainerActivity
        // with extras 0 and 1.
        main.findViewById(R.id.app_uninstall).performClick();
        assertEquals(AppUninstallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.app_backup).performClick();
        assertEquals(0, containerExtra());
        main.findViewById(R.id.apk_manager).performClick();
        assertEquals(1, containerExtra());
    }

    @Test
    @Config(shadows = SdCardContext.class)
    public void mountedCardCountsAppsOnPhone() {
        SdCardContext.mount(new File(app.getFilesDir(), "sd"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        assertEquals("No apps on phone storage", text(main, R.id.move_to_sd, R.id.card_row_secondary));
        // Only the location-1 row is counted, so the text reads "1 app". The pause and resume make
        // the activity recount.
        insert(1);
        insert(0);
        controller.pause().resume();
        assertEquals("1 app on phone storage", text(main, R.id.move_to_sd, R.id.card_row_secondary));
        // A second location-1 row gives the plural "2 apps"; the card now opens the move screen
        // with extra 2.
        insert(1);
        controller.pause().resume();
        assertEquals("2 apps on phone storage", text(main, R.id.move_to_sd, R.id.card_row_secondary));
        main.findViewById(R.id.move_to_sd).performClick();
        assertEquals(2, containerExtra());
    }

    /**
     * Returns -1 when the extra is missing, so a missing extra cannot pass for fragment 0.
     */
    private int containerExtra() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("EXTRA_KEY_FRAGMENT", -1);
    }

    private void insert(int installLocation) {
        ContentValues values = new ContentValues();
        // A nanoTime suffix gives each inserted row its own package name.
        values.put("package", "p" + System.nanoTime());
        values.put("install_location", installLocation);
        app.getContentResolver().insert(Uri.parse(ServiceRegistry.instance.getStringStore()
                .getString("CONTENT_URI_KEY_APP")), values);
    }

    /**
     * Looks up the view inside the given card, because every card uses the same row ids.
     */
    private static String text(Activity activity, int card, int view) {
        return ((TextView) activity.findViewById(card).findViewById(view)).getText().toString();
    }
}
