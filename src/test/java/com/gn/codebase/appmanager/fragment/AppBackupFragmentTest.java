/*
 * Robolectric tests for the backup screen, which ContainerActivity opens for fragment extra 0.
 * Each app is seeded twice: as an installed package, and as a row in the app content provider
 * whose URI comes from the string store. Existing backups are planted as APK files in MyAppBackup.
 * The tests check name ordering, archived marking, the files a backup run writes and the reset
 * that follows it, and selection kept across remove and install broadcasts. They also cover
 * select-all with system apps, the empty-selection snackbar and the permission rationale flow. The
 * row, text, archived and button helpers read the state back from views.
 */
package com.gn.codebase.appmanager.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.base.ServiceRegistry;
import com.valvoto.patcher.apk.TestApps;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppBackupFragmentTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private Application app;
    private File backupDir;
    private ContainerActivity activity;
    private AppBackupFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Folder where backups are written and where archive() plants existing ones; the success
        // toast names it.
        backupDir = new File(Environment.getExternalStorageDirectory(), "MyAppBackup");
    }

    /**
     * Type 0 installs a user app, and any other type adds FLAG_SYSTEM. ver_name is the version
     * code plus ".0", so version 3 gives "3.0", which shows up in the secondary text and in backup
     * file names.
     */
    private void addApp(String pkg, String label, int versionCode, int type) throws Exception {
        TestApps.install(pkg, label, versionCode, type == 0 ? 0 : ApplicationInfo.FLAG_SYSTEM, 1000L);
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        values.put("app_name", label);
        values.put("ver_name", versionCode + ".0");
        values.put("app_type", type);
        values.put("app_size", 2048L);
        app.getContentResolver().insert(Uri.parse(ServiceRegistry.instance.getStringStore()
                .getString("CONTENT_URI_KEY_APP")), values);
    }

    private void addApps() throws Exception {
        addApp("com.b.beta", "Beta", 2, 0);
        addApp("com.a.alpha", "alpha", 3, 0);
        addApp("com.c.gamma", "Gamma", 5, 0);
        addApp("com.s.system", "Android System", 1, 2);
    }

    /**
     * Names the file from the package and version code, for example com.c.gamma5.apk. The label
     * argument is the package itself.
     */
    private void archive(String pkg, int versionCode) throws Exception {
        TestApps.apk(new File(backupDir, pkg + versionCode + ".apk"), pkg, pkg, versionCode, 0);
    }

    /**
     * Extra 0 selects the backup fragment, which is then looked up in the container.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(app, ContainerActivity.class).putExtra("EXTRA_KEY_FRAGMENT", 0)).setup().visible().get();
        fragment = (AppBackupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TestApps.idle();
    }

    /**
     * Idles the main looper for 100 ms first so pending adapter changes are bound. If the position
     * is not laid out, the holder lookup returns null and this throws.
     */
    private View row(int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return fragment.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A row counts as archived only when the archived marker is visible and the check box is gone.
     * This calls row() twice, so it idles twice.
     */
    private boolean archived(int i) {
        return row(i).findViewById(R.id.list_item_archived).getVisibility() == View.VISIBLE
                && row(i).findViewById(R.id.list_item_check).getVisibility() == View.GONE;
    }

    private String button() {
        return ((TextView) activity.findViewById(R.id.backup)).getText().toString();
    }

    /**
     * Searches depth-first for a TextView whose text matches exactly, and returns whether that
     * view is shown. A hidden match returns false for its own branch only, so the search carries
     * on through the later siblings. This is how the snackbar messages are found.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listsUserAppsByNameAndMarksSameVersionBackupsArchived() throws Exception {
        shadowOf(app).grantPermissions(READ);
        addApps();
        // Gamma's backup matches installed version 5, so it is archived. Beta's backup is version
        // 1 against installed version 2, so it is not. com.gone has no installed app and gets no
        // row. The count of 3 also leaves out the system app, because the show-system preference
        // is unset.
        archive("com.c.gamma", 5);
        archive("com.b.beta", 1);
        archive("com.gone", 1);
        start();
        assertEquals(3, fragment.recyclerView.getAdapter().getItemCount());
        // "alpha" comes before "Beta", so names are compared without regard to case; a plain
        // comparison would put the upper-case B first.
        assertEquals("alpha", text(row(0), R.id.list_item_primary_app));
        assertEquals("Beta", text(row(1), R.id.list_item_primary_app));
        assertEquals("Gamma", text(row(2), R.id.list_item_primary_app));
        assertTrue(text(row(0), R.id.list_item_secondary_app).endsWith(" | 3.0"));
        assertFalse(archived(0));
        assertFalse(archived(1));
        assertTrue(archived(2));
        // Clicking an archived row selects nothing and leaves the button label without a count.
        row(2).performClick();
        assertEquals(0, fragment.backupAdapter.getSelectedCount());
        assertEquals(activity.getString(R.string.backup), button());
    }

    @Test
    public void backsUpSelectedApks() throws Exception {
        // Write permission is granted here as well, for the backup run that writes files.
        shadowOf(app).grantPermissions(READ, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addApps();
        PackageInfo gamma = app.getPackageManager().getPackageInfo("com.c.gamma", 0);
        // Clearing Gamma's version name drops the "_v" part from its file name. Compare
        // alpha_com.a.alpha_3_v3.0.apk with Gamma_com.c.gamma_5.apk: the label, package and
        // version code, then the version name only when there is one.
        gamma.versionName = null;
        shadowOf(app.getPackageManager()).installPackage(gamma);
        start();
        row(0).performClick();
        row(2).performClick();
        // Rows 0 and 2 are alpha and Gamma, and the button appends the selected count.
        assertEquals(activity.getString(R.string.backup) + " 2", button());
        activity.findViewById(R.id.backup).performClick();
        TestApps.idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        // Idles at most 50 rounds until the backup dialog fragment is gone, so a run that never
        // finishes fails the next assertion instead of hanging.
        for (int i = 0; i < 50 && fragment.getFragmentManager().findFragmentByTag("backupdialog") != null; i++) {
            TestApps.idle();
        }
        assertNull(fragment.getFragmentManager().findFragmentByTag("backupdialog"));
        // The expected bytes are the package name followed by the version code, for example
        // "com.a.alpha3".
        assertArrayEquals("com.a.alpha3".getBytes(),
                Files.readAllBytes(new File(backupDir, "alpha_com.a.alpha_3_v3.0.apk").toPath()));
        assertArrayEquals("com.c.gamma5".getBytes(),
                Files.readAllBytes(new File(backupDir, "Gamma_com.c.gamma_5.apk").toPath()));
        assertEquals(2, backupDir.list().length);
        assertEquals("APKs saved in MyAppBackup", ShadowToast.getTextOfLatestToast());
        TestApps.idle();
        // After the run, the two saved apps become archived, and the selection, the select-all box
        // and the button label are all reset.
        assertTrue(archived(0));
        assertFalse(archived(1));
        assertTrue(archived(2));
        assertEquals(0, fragment.backupAdapter.getSelectedCount());
        assertFalse(fragment.selectAllBox.isChecked());
        assertEquals(activity.getString(R.string.backup), button());
    }

    private boolean checked(int i) {
        return ((CheckBox) row(i).findViewById(R.id.list_item_check)).isChecked();
    }

    /**
     * Sends the broadcast with the package extra, then idles so the fragment handles it before the
     * next assertion.
     */
    private void relay(String action, String pkg) throws Exception {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra("com.valvoto.patcher.apk.package", pkg));
        TestApps.idle();
    }

    @Test
    public void removedAndInstalledAppsKeepSelectionAndShow() throws Exception {
        shadowOf(app).grantPermissions(READ);
        addApps();
        start();
        row(1).performClick();
        row(2).performClick();
        // With Beta and Gamma ticked, removing alpha moves every row up by one.
        relay("com.valvoto.patcher.apk.remove", "com.a.alpha");
        assertEquals("Beta", text(row(0), R.id.list_item_primary_app));
        // Unticking Gamma, now at row 1, leaves Beta ticked.
        row(1).performClick();
        // The ticks follow the apps, not the positions: Beta stays ticked at its new row 0.
        assertTrue(checked(0));
        assertFalse(checked(1));
        assertEquals(activity.getString(R.string.backup) + " 1", button());

        addApp("com.d.delta", "Delta", 1, 0);
        relay("com.valvoto.patcher.apk.install", "com.d.delta");
        // Delta sorts after Gamma by name, so it is added at row 2.
        assertEquals("Delta", text(row(2), R.id.list_item_primary_app));
    }

    @Test
    public void selectAllSkipsArchivedWithSystemAppsAndEmptySelectionShowsSnackbar() throws Exception {
        shadowOf(app).grantPermissions(READ);
        addApps();
        // Alpha's backup matches its installed version 3, so alpha is archived. The show-system
        // preference is committed before the screen starts, so the system app is listed.
        archive("com.a.alpha", 3);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_backup_show_system_app), true).commit();
        start();
        // "Android System" sorts between alpha and Beta.
        assertEquals("Android System", text(row(1), R.id.list_item_primary_app));
        fragment.selectAllBox.performClick();
        // Of the four rows, select-all ticks three: the system app, Beta and Gamma. Archived alpha
        // is skipped.
        assertEquals(activity.getString(R.string.backup) + " 3", button());
        assertTrue(fragment.selectAllBox.isChecked());
        // Unticking one row also clears the select-all box, and the count drops to 2.
        row(1).performClick();
        assertFalse(fragment.selectAllBox.isChecked());
        assertEquals(activity.getString(R.string.backup) + " 2", button());
        // The first click selects all again, and the second clears every tick, leaving the plain
        // label.
        fragment.selectAllBox.performClick();
        fragment.selectAllBox.performClick();
        assertFalse(fragment.selectAllBox.isChecked());
        assertEquals(activity.getString(R.string.backup), button());
        // Backing up with nothing selected shows the no-app-selected snackbar and opens no backup
        // dialog.
        activity.findViewById(R.id.backup).performClick();
        TestApps.idle();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_app_selected)));
        assertNull(fragment.getFragmentManager().findFragmentByTag("backupdialog"));
    }

    @Test
    public void refusedPermissionShowsRationaleAndGrantLoads() throws Exception {
        // With no permission granted, start() ends in a request for READ. The rationale flag makes
        // a denial show an explanation.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        start();
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Calls the result callback directly with request code 101, the code the test uses for the
        // fragment's storage request.
        fragment.onRequestPermissionsResult(101, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith(activity.getString(R.string.permission_explanation_external_storage_back_up)));
        // Once the permission is granted, the list loads. Nothing was seeded, so the
        // no-app-can-backup snackbar is shown.
        shadowOf(app).grantPermissions(READ);
        fragment.onRequestPermissionsResult(101, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestApps.idle();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_app_can_backup)));
        // No assertion follows, so this only checks that an install relayed to the empty screen
        // runs without an exception.
        addApp("com.d.delta", "Delta", 1, 0);
        relay("com.valvoto.patcher.apk.install", "com.d.delta");
    }
}
