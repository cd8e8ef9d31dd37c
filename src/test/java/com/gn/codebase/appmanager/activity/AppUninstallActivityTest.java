/*
 * Checks the app uninstall screen. It covers opening from MainActivity, the list order and section
 * headers, the total size, sorting by name, size, date and last use, uninstalling from a row, and
 * the list's response to local remove, install and size broadcasts. setUp installs five packages
 * and writes matching rows to the app table through app(). Helpers render views as pipe-joined
 * text, open the screen, read its order and total, and pick sort items from the toolbar menu.
 * AppDetailActivityTest reuses setUp, app, row, open and assertDelete.
 */
package com.gn.codebase.appmanager.activity;

import static android.content.pm.ApplicationInfo.FLAG_SYSTEM;
import static android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.customview.section.SectionAdapter;
import com.gn.codebase.util.InstallTimeFormatter;
import com.valvoto.patcher.apk.TestApps;
import com.valvoto.patcher.apk.activity.MainActivity;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallActivityTest {

    /** Users by name a-b-c, by size b-c-a, by date c-a-b; Delta would lead each but is a system app. */
    @Before
    public void setUp() throws Exception {
        // e.sys is type 2 and never shows in the lists below, which hold four apps.
        // listWithoutAppsTakesSortAndInstall later deletes every row but it, leaving nothing to
        // list.
        TestApps.resetSingletons();
        app("b.user", "Bravo", 0, 3072, 1000);
        app("a.user", "alpha", 0, 1024, 2000);
        app("c.user", "Charlie", 0, 2048, 3000);
        app("d.upd", "Delta", 1, 5120, 5000);
        app("e.sys", "Echo", 2, 9216, 4000);
    }

    /**
     * Type 0 installs a user app with no flags, type 1 an updated system app (FLAG_SYSTEM |
     * FLAG_UPDATED_SYSTEM_APP), and type 2 a system app (FLAG_SYSTEM). Every package gets version
     * code 3. install_location is 2 for user apps and 1 otherwise. The package manager entry and
     * the table row are both written, so the screens see matching data.
     */
    public static void app(String pkg, String name, int type, long size, long time) throws Exception {
        TestApps.install(pkg, name, 3, type == 0 ? 0 : FLAG_SYSTEM | (type == 1 ? FLAG_UPDATED_SYSTEM_APP : 0), time);
        ContentValues v = new ContentValues();
        v.put("package", pkg);
        v.put("app_name", name);
        v.put("app_type", type);
        v.put("app_size", size);
        v.put("install_time", time);
        v.put("install_location", type == 0 ? 2 : 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), v);
    }

    static String texts(View v) {
        // The walk is depth-first. A TextView adds its text plus "|"; a ViewGroup adds its
        // children's text in order; any other view adds nothing. For example, a row with a name
        // and a size yields "alpha|1 KB|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static String row(RecyclerView rv, int i) {
        RecyclerView.Adapter a = rv.getAdapter();
        // Binds a new holder instead of reading an on-screen one, so any position can be rendered.
        // The button's "Uninstall|" label is removed so only the data texts remain.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return texts(h.itemView).replace("Uninstall|", "");
    }

    public static AppUninstallActivity open() throws Exception {
        // Opening goes through MainActivity's app_uninstall button to check that it starts this
        // screen. The screen is then built from the captured intent, and TestApps.idle lets its
        // list load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.app_uninstall).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppUninstallActivity.class.getName(), next.getComponent().getClassName());
        AppUninstallActivity a = Robolectric.buildActivity(AppUninstallActivity.class, next).setup().get();
        TestApps.idle();
        return a;
    }

    /** The list's order, then its first row. */
    public static String labels(AppUninstallActivity a) {
        return a.adapter.getApps().stream().map(AppInfo::getLabel).collect(Collectors.joining(",")) + " " + row(a.recyclerView, 0);
    }

    public static String total(AppUninstallActivity a) {
        return texts(a.releaseText) + texts(a.unitText);
    }

    /**
     * Selects the real toolbar item, so the activity updates the checked state just as a tap
     * would. The menu is returned so callers can read those states.
     */
    private static Menu sort(AppUninstallActivity a, int id) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        a.onOptionsItemSelected(menu.findItem(id));
        return menu;
    }

    static void assertDelete(Intent intent, String pkg) {
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals(Uri.parse("package:" + pkg), intent.getData());
    }

    /**
     * Expected dates use the same formatter as the rows, so they match whatever format the test
     * locale gives.
     */
    private static String date(long time) {
        return InstallTimeFormatter.formatInstallTime(RuntimeEnvironment.getApplication(), time);
    }

    @Test
    public void overviewCardOpensListWithHeadersAndTotal() throws Exception {
        AppUninstallActivity a = open();
        // The total is 11 KB: 1024 + 3072 + 2048 + 5120 = 11264 bytes = 11 × 1024. e.sys's 9216
        // bytes are not counted.
        assertEquals("alpha,Bravo,Charlie,Delta alpha|1 KB|", labels(a));
        assertEquals("11|KB|", total(a));
        SectionAdapter sections = ReflectionHelpers.getField(a.recyclerView.getItemDecorationAt(0), "sectionAdapter");
        // getHeader takes an item position and returns the header of that item's section. Position
        // 1 (Bravo) is among the three user apps, and position 3 (Delta) is the single system app.
        assertEquals("User apps (3)|", texts(sections.getHeader(1)));
        assertEquals("System apps (1)|", texts(sections.getHeader(3)));
        // The first row starts one header height down, so the decoration leaves room for the top
        // header.
        assertEquals(sections.getHeader(0).getHeight(), a.recyclerView.getChildAt(0).getTop());
    }

    @Test
    public void sortBySizeDateAndName() throws Exception {
        AppUninstallActivity a = open();
        sort(a, R.id.sort_by_size);
        // By size the user apps run Bravo 3 KB, Charlie 2 KB, alpha 1 KB, and the row shows the
        // size. Delta stays last because it is in its own section.
        assertEquals("Bravo,Charlie,alpha,Delta Bravo|3 KB|", labels(a));
        sort(a, R.id.sort_by_date);
        // By date the newest comes first: Charlie 3000, alpha 2000, Bravo 1000. The row then shows
        // the install date instead of the size.
        assertEquals("Charlie,alpha,Bravo,Delta Charlie|" + date(3000) + "|", labels(a));
        sort(a, R.id.sort_by_name);
        assertEquals("alpha,Bravo,Charlie,Delta alpha|1 KB|", labels(a));
    }

    @Test
    public void sortByLastUsedNeedsUsageAccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Last-used times are Bravo 3,000,000, alpha 2,000,000 and Delta 4,000,000. Charlie has no
        // usage entry.
        String[] used = {"b.user", "a.user", "d.upd"};
        long[] when = {3_000_000, 2_000_000, 4_000_000};
        for (int i = 0; i < used.length; i++) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                    .setPackageName(used[i]).setFirstTimeStamp(1).setLastTimeStamp(9_000_000)
                    .setLastTimeUsed(when[i]).build());
        }
        AppUninstallActivity a = open();
        sort(a, R.id.sort_by_used);
        assertEquals("Bravo,alpha,Charlie,Delta Bravo|" + date(3_000_000) + "|", labels(a));
        // Charlie, with no usage, sorts after the used apps and shows the system's unknown-name
        // text where the date would be.
        assertEquals("Charlie|" + a.getString(android.R.string.unknownName) + "|", row(a.recyclerView, 2));

        // Setting the usage-stats app op to MODE_IGNORED takes away usage access for this app's
        // uid.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        sort(a, R.id.sort_by_size);
        // Size is chosen first, so picking last-used without access must keep size order and size
        // checked and must show a dialog instead.
        Menu menu = sort(a, R.id.sort_by_used);
        assertEquals("Bravo,Charlie,alpha,Delta Bravo|3 KB|", labels(a));
        assertTrue(menu.findItem(R.id.sort_by_size).isChecked() && !menu.findItem(R.id.sort_by_used).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowButtonUninstallsAndRelaysUpdateList() throws Exception {
        AppUninstallActivity a = open();
        // The button on row 0 (alpha) asks the system to uninstall a.user through an ACTION_DELETE
        // intent started for a result.
        a.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_app_btn).performClick();
        assertDelete(shadowOf(a).getNextStartedActivityForResult().intent, "a.user");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(a);
        String extra = "com.valvoto.patcher.apk.package";
        lbm.sendBroadcast(new Intent("com.valvoto.patcher.apk.remove").putExtra(extra, "a.user"));
        TestApps.idle();
        // The remove broadcast drops a.user from the list, and the total falls to 3 + 2 + 5 = 10
        // KB.
        assertEquals("Bravo,Charlie,Delta Bravo|3 KB|", labels(a));
        assertEquals("10|KB|", total(a));

        // Sizes for an unknown package or without a size change nothing.
        for (String pkg : new String[]{"x.none", "c.user"}) {
            lbm.sendBroadcast(new Intent("APP_SIZE_ACTION").putExtra("APP_SIZE_EXTRA", 6144L).putExtra("APP_PACKAGE_EXTRA", pkg));
        }
        // A size broadcast with no APP_SIZE_EXTRA is sent for b.user; Bravo's 3 KB still counts in
        // the total below.
        lbm.sendBroadcast(new Intent("APP_SIZE_ACTION").putExtra("APP_PACKAGE_EXTRA", "b.user"));
        TestApps.idle();
        assertEquals("Charlie|6 KB|", row(a.recyclerView, 1));
        // Only Charlie's size changes, to 6144 bytes (6 KB), giving a total of 3 + 6 + 5 = 14 KB.
        assertEquals("14|KB|", total(a));

        long time = 1_600_000_000_000L;
        // Foxtrot is stored with size -1 and a time far later than every other install time.
        app("f.new", "Foxtrot", 0, -1, time);
        int[] inserted = {-1};
        a.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });
        // The observer records where the adapter reports the insertion. Before it the list shows
        // three apps (Bravo, Charlie and Delta), and the new row arrives at index 3.
        lbm.sendBroadcast(new Intent("com.valvoto.patcher.apk.install").putExtra(extra, "f.new"));
        TestApps.idle();
        assertEquals(3, inserted[0]);
        sort(a, R.id.sort_by_date);
        // Sorted by date, Foxtrot's much later time puts it first, ahead of Charlie 3000 and Bravo
        // 1000.
        assertEquals("Foxtrot,Charlie,Bravo,Delta Foxtrot|" + date(time) + "|", labels(a));
    }

    @Test
    public void listWithoutAppsTakesSortAndInstall() throws Exception {
        // Deleting every row whose app_type is not 2 leaves only e.sys, which the list never
        // shows, so no adapter is created.
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), "app_type!=2", null);
        AppUninstallActivity a = open();
        assertNull(a.adapter);
        // Sorting and an install broadcast must both be handled while the adapter is still null,
        // without closing the screen.
        sort(a, R.id.sort_by_size);
        app("f.new", "Foxtrot", 0, 1024, 1000);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.valvoto.patcher.apk.install")
                .putExtra("com.valvoto.patcher.apk.package", "f.new"));
        TestApps.idle();
        assertFalse(a.isFinishing());
    }
}
