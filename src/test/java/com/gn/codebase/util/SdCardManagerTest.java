/*
 * Tests SdCardManager in three areas. The first is its recursive APK scan and scan filters. The
 * second is cancelling a scan from another thread. The third is the SD access dialog, which
 * requests a document tree and keeps the granted URI in preferences. SdCardContext supplies a
 * mountable card, and setUp resets singletons and grants READ_EXTERNAL_STORAGE so the scan may
 * read storage.
 */
package com.gn.codebase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.fragment.PermissionDialog;
import com.valvoto.patcher.apk.SdCardContext;
import com.valvoto.patcher.apk.TestApps;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardContext.class)
public class SdCardManagerTest {

    private Application app;

    @Before
    public void setUp() {
        TestApps.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the absolute path, the same form the scan returns, so the expected and found sets
     * can be compared directly.
     */
    private static String file(File root, String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f.getAbsolutePath();
    }

    @Test
    public void scanFindsApksSkippingHiddenAndKnownTopFolders() throws Exception {
        File root = new File(app.getFilesDir(), "scan");
        // UPPER.APK shows that the extension check ignores case. apps/music/deep.apk shows that a
        // known folder name is skipped only at the top level.
        HashSet<String> expected = new HashSet<>(Arrays.asList(file(root, "top.apk"), file(root, "UPPER.APK"),
                file(root, "apps/n.apk"), file(root, "apps/music/deep.apk"), file(root, "apps/a/b/z.apk")));
        // These are skipped for different reasons: notes.txt has the wrong extension and the bare
        // name apk has no dot. Dot folders are hidden at any depth, and Music, dcim and Android
        // are known top folders, with case ignored.
        for (String skipped : new String[]{"notes.txt", "apk", ".hidden/h.apk", "Music/m.apk", "dcim/d.apk",
                "Android/x.apk", "apps/.cache/c.apk"}) {
            file(root, skipped);
        }
        SdCardManager manager = SdCardManager.getInstance(app);
        assertEquals(expected, new HashSet<>(manager.findApkFilesIn(root)));
        assertTrue(manager.findApkFilesIn(null).isEmpty());

        File three = new File(app.getFilesDir(), "three");
        file(three, "1.apk");
        file(three, "2.apk");
        file(three, "3.apk");
        // The list cancels the scan on its first add, so the filter must stop accepting after
        // exactly one of the three files.
        List<String> found = new ArrayList<String>() {
            @Override
            public boolean add(String path) {
                manager.cancelScan();
                return super.add(path);
            }
        };
        three.listFiles(new ExcludeScanFilter(manager, new String[]{".apk"}, found));
        assertEquals(1, found.size());
        // The manager is still cancelled here, and ScanFilter accepts nothing for the apps folder.
        assertFalse(new ScanFilter(manager, new String[]{".apk"}, found).accept(new File(root, "apps")));
        // A new findApkFilesIn call is not held back by the earlier cancel, and it finds all three
        // files.
        assertEquals(3, manager.findApkFilesIn(three).size());
    }

    @Test
    public void cancelDuringStorageScanSkipsCard() throws Exception {
        File card = SdCardContext.mount(new File(app.getCacheDir(), "card"));
        file(card, "c.apk");
        // Two links back to the storage root make its scan endless until it is cancelled.
        File storage = Environment.getExternalStorageDirectory();
        Files.createSymbolicLink(new File(storage, "a").toPath(), storage.toPath());
        Files.createSymbolicLink(new File(storage, "b").toPath(), storage.toPath());
        SdCardManager manager = SdCardManager.getInstance(app);
        List<String> found = new ArrayList<>();
        // Setting the flag before starting lets the busy-wait below detect the moment the scan
        // begins and clears it.
        manager.cancelled = true;
        Thread scan = new Thread(() -> found.addAll(manager.findApkFiles()));
        scan.start();
        // findApkFiles clears the flag as it starts.
        while (manager.cancelled) {
            Thread.sleep(1);
        }
        // The short wait places the cancel inside the endless storage scan rather than before it.
        Thread.sleep(20);
        manager.cancelScan();
        scan.join(10000);
        // The links are deleted before the asserts, so a failed assert cannot leave a looping
        // storage root behind.
        Files.delete(new File(storage, "a").toPath());
        Files.delete(new File(storage, "b").toPath());
        assertFalse(scan.isAlive());
        // The card's c.apk is missing, so after a cancel the card is never scanned.
        assertTrue(found.isEmpty());
    }

    @Test
    public void sdAccessDialogKeepsGrantedTree() throws Exception {
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("EXTRA_KEY_FRAGMENT", 1)).setup().get();
        // With no card mounted, no permission dialog is shown.
        SdCardManager.getInstance(app).showPermissionDialog(activity);
        TestApps.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("permission_dialog"));

        // The manager is rebuilt after the card is mounted, so the one it checks is a new
        // instance.
        TestApps.resetSingletons();
        SdCardContext.mount(new File(app.getFilesDir(), "card"));
        SdCardManager manager = SdCardManager.getInstance(app);
        manager.showPermissionDialog(activity);
        TestApps.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("permission_dialog");
        assertTrue(dialog instanceof PermissionDialog);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApps.idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());

        // A cancelled request shows a toast and stores nothing, so restoreSdUri has no URI to
        // restore.
        activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("Permission required", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.restoreSdUri());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), ServiceRegistry.instance.getPreferences().getString("SD_URI", null));
        assertTrue(manager.restoreSdUri());
        // Building the singleton again must keep the stored SD_URI rather than clear it.
        TestApps.resetSingletons();
        SdCardManager.getInstance(app);
        assertEquals(tree.toString(), ServiceRegistry.instance.getPreferences().getString("SD_URI", null));
    }
}
