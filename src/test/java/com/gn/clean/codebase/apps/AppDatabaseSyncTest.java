/*
 * Checks that AppDatabaseSync, run twice while the installed packages change, brings the app table
 * in line with them. An unchanged package keeps its row, an updated one gets new version and time
 * fields under the same _id, a removed one loses its row, and a new one gets a fresh row. rows()
 * reads the table through the content URI held in ServiceRegistry and renders it sorted by
 * package.
 */
package com.gn.clean.codebase.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.gn.codebase.base.ServiceRegistry;
import com.valvoto.patcher.apk.TestApps;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before the test so it starts from the reset state TestApps provides.
        TestApps.resetSingletons();
    }

    @Test
    public void secondRunUpdatesDeletesAndInserts() throws Exception {
        TestApps.install("a.kept", "A", 1, 0, 1000L);
        TestApps.install("b.updated", "B", 1, 0, 1000L);
        TestApps.install("c.removed", "C", 1, 0, 1000L);
        new AppDatabaseSync(app).sync();
        String before = rows();

        TestApps.install("b.updated", "B", 2, 0, 5000L);
        shadowOf(app.getPackageManager()).deletePackage("c.removed");
        TestApps.install("d.added", "D", 7, 0, 6000L);
        new AppDatabaseSync(app).sync();

        // After the first sync the three packages hold _id 1 to 3 in install order, each with
        // version 1 and time 1000.
        assertEquals("{a.kept=1,1.0,1,1000, b.updated=2,1.0,1,1000, c.removed=3,1.0,1,1000}", before);
        // b.updated keeps _id 2, so it was updated in place. d.added gets 4 rather than the freed
        // 3, so deleted ids are not handed out again.
        assertEquals("{a.kept=1,1.0,1,1000, b.updated=2,2.0,2,5000, d.added=4,7.0,7,6000}", rows());
    }

    private String rows() {
        // The TreeMap orders entries by package, so the expected string does not depend on the
        // cursor's row order.
        TreeMap<String, String> rows = new TreeMap<>();
        Cursor c = app.getContentResolver().query(Uri.parse(ServiceRegistry.instance.getStringStore()
                .getString("CONTENT_URI_KEY_APP")), null, null, null, null);
        while (c.moveToNext()) {
            // Each value is rendered as _id, ver_name, ver_code and last_update_time joined by
            // commas, for example "2,2.0,2,5000".
            rows.put(c.getString(c.getColumnIndex("package")), c.getLong(c.getColumnIndex("_id")) + ","
                    + c.getString(c.getColumnIndex("ver_name")) + "," + c.getInt(c.getColumnIndex("ver_code"))
                    + "," + c.getLong(c.getColumnIndex("last_update_time")));
        }
        c.close();
        return rows.toString();
    }
}
