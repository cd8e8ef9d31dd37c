/*
 * Robolectric tests for the APK-files screen, which ContainerActivity opens for fragment extra 1.
 * The first test plants APK files on external storage and on an SD card mounted through the
 * SdCardContext shadow, and installs some matching packages. It then reads the visible rows back
 * as one string, with section headers in brackets. It also drives the toolbar menu to re-sort and
 * to toggle grouping, and checks the intents from the row buttons. Finally it relays an install
 * broadcast and deletes an SD card file through the details dialog, first with an unwritable card
 * and then with a writable one.
 */
package com.gn.codebase.appmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.customview.decoration.SectionItemDecoration;
import com.gn.codebase.customview.section.SectionAdapter;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.SdCardManager;
import com.valvoto.patcher.apk.SdCardContext;
import com.valvoto.patcher.apk.TestApps;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registers SdCardContext as a shadow so the tests can call its mount helper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardContext.class)
public class ApkInstallFragmentTest {

    private Application app;
    private ContainerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Runs before each test because the first test changes the writable field on the
        // SdCardManager singleton.
        TestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Grants read access up front so the fragment scans storage without asking for permission
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Builds the activity with setup and visible so the list is laid out. It then idles while the
     * progress wheel shows, for at most 50 rounds so a load that never ends cannot hang the test.
     * If loading is still running after that, the row assertions fail.
     */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("EXTRA_KEY_FRAGMENT", 1)).setup().visible().get();
        list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < 50 && activity.findViewById(R.id.progress_wheel).getVisibility() == View.VISIBLE; i++) {
            TestApps.idle();
        }
    }

    /**
     * Covers only the laid-out children, not the whole adapter. The section adapter is read by
     * reflection from the first item decoration. It is null when grouping is off, so no header
     * text is added. A grouped list yields, for example, "[Not installed] Alpha Gamma [Installed]
     * Beta".
     */
    private String rows() {
        StringBuilder text = new StringBuilder();
        SectionAdapter sections = list.getItemDecorationAt(0) instanceof SectionItemDecoration
                ? ReflectionHelpers.getField(list.getItemDecorationAt(0), "sectionAdapter") : null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            if (sections != null && sections.hasHeader(position)) {
                text.append('[').append(((TextView) sections.getHeader(position)).getText()).append("] ");
            }
            text.append(((TextView) row.findViewById(R.id.list_item_primary_app)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Idles after the menu action so the re-sorted or regrouped list is bound before rows() reads
     * it.
     */
    private void menu(int id) throws Exception {
        activity.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(id, 0);
        TestApps.idle();
    }

    /**
     * Opens the first row's dialog and returns its message, then presses the negative button. As
     * the test uses it, that button deletes the file, or shows the permission dialog when the card
     * cannot be written.
     */
    private String details() throws Exception {
        list.getChildAt(0).performClick();
        TestApps.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApps.idle();
        return message;
    }

    @Test
    public void listsApksFromStorageAndSdCard() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File alpha = TestApps.apk(new File(root, "alpha.apk"), "com.t.alpha", "Alpha", 1, 10000);
        // Beta sits two folders deep, so the expected rows show that the scan goes below the
        // storage root.
        File beta = TestApps.apk(new File(root, "Download/old/beta.apk"), "com.t.beta", "Beta", 2, 20000);
        File gamma = TestApps.apk(new File(SdCardContext.mount(new File(app.getFilesDir(), "card")), "gamma.apk"),
                "com.t.gamma", "Gamma", 3, 30000);
        // Gamma is installed at version 1 while its file has version 3. The expected rows put it
        // under "Not installed", so only a matching version counts as installed.
        TestApps.install("com.t.beta", "Beta", 2, 0, 0);
        TestApps.install("com.t.gamma", "Gamma", 1, 0, 0);
        open();

        assertEquals("[Not installed] Alpha Gamma [Installed] Beta", rows());
        View first = list.getChildAt(0);
        // The secondary text is the formatted file length, two spaces, then "ver" and the version
        // code.
        assertEquals(FileSizeFormatter.formatSize(alpha.length()) + "  ver 1",
                ((TextView) first.findViewById(R.id.list_item_secondary_app)).getText().toString());
        assertEquals("Install", ((TextView) first.findViewById(R.id.list_item_app_btn)).getText().toString());
        // Only the first row of a section gets a header. Gamma, the second row of the same
        // section, has a top decoration height of 0.
        assertTrue(list.getLayoutManager().getTopDecorationHeight(first) > 0);
        assertEquals(0, list.getLayoutManager().getTopDecorationHeight(list.getChildAt(1)));

        // The last apk arguments are 30000 for Gamma, 20000 for Beta and 10000 for Alpha. The size
        // order runs from the largest value down, within each group here and across the flat list
        // after the next call.
        menu(R.id.sort_by_size);
        assertEquals("[Not installed] Gamma Alpha [Installed] Beta", rows());
        menu(R.id.menu_group);
        assertEquals("Gamma Beta Alpha", rows());
        // By name without grouping the flat order is Alpha, Beta, Gamma; turning grouping back on
        // restores both sections.
        menu(R.id.sort_by_name);
        assertEquals("Alpha Beta Gamma", rows());
        menu(R.id.menu_group);
        assertEquals("[Not installed] Alpha Gamma [Installed] Beta", rows());

        // Child 0 is Alpha, which is not installed, so its button opens the APK file with the
        // package-archive MIME type.
        list.getChildAt(0).findViewById(R.id.list_item_app_btn).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(alpha.getPath(), view.getData().getPath());
        // Child 2 is Beta, which is installed, so its button asks to delete the package through a
        // "package:" URI.
        list.getChildAt(2).findViewById(R.id.list_item_app_btn).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.t.beta", delete.getDataString());

        // Installing Alpha at its file's version 1 and relaying the install broadcast regroups the
        // list without reopening the screen. Gamma is left alone under "Not installed", and Alpha
        // shows "Uninstall" at child 1.
        TestApps.install("com.t.alpha", "Alpha", 1, 0, 0);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.valvoto.patcher.apk.install")
                .putExtra("com.valvoto.patcher.apk.package", "com.t.alpha"));
        TestApps.idle();
        assertEquals("[Not installed] Gamma [Installed] Alpha Beta", rows());
        assertEquals("Uninstall", ((TextView) list.getChildAt(1).findViewById(R.id.list_item_app_btn)).getText().toString());

        // card not writable directly, no granted tree: the SD access dialog, the file stays
        ReflectionHelpers.setField(SdCardManager.getInstance(app), "writable", false);
        // Gamma is now the first row, so the dialog message names its path on the card.
        assertTrue(details().contains(gamma.getPath()));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("permission_dialog"));
        assertTrue(gamma.exists());
        ReflectionHelpers.setField(SdCardManager.getInstance(app), "writable", true);
        // Once the card is writable, the same button removes the file. The "Not installed" section
        // then disappears, because it held only Gamma.
        details();
        assertFalse(gamma.exists());
        assertEquals("[Installed] Alpha Beta", rows());
        // Deleting Gamma leaves the other planted files in place.
        assertTrue(beta.exists());
    }

    @Test
    public void noApkShowsSnackbar() throws Exception {
        // Nothing is planted, so the decor view should hold exactly one view with the snackbar
        // text.
        open();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "No APK files found", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
