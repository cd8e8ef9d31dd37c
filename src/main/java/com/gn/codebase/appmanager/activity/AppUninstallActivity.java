/*
 * Lists installed apps from the app content provider, leaving out rows whose app_type is 2, with
 * section headers drawn by an item decoration. The list can be sorted by name, size, install time
 * or last use. loadApps builds the list once in name order, sums the known sizes into the header
 * total and attaches an adapter. After that, sortApps reorders the adapter's list in memory,
 * following the sortOrder field that the menu sets. Local receivers for install, remove and size
 * events are registered in onCreate and removed in onDestroy. Sorting by last use needs usage
 * access and Lollipop or later, and that order is re-applied on every resume.
 */
package com.gn.codebase.appmanager.activity;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.lorrabex.gate.AdGate;
import com.gn.clean.codebase.model.AppInfo;
import com.gn.clean.codebase.permission.PermissionHelper;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.CategoryHeaderAdapter;
import com.gn.codebase.appmanager.adapter.UninstallListAdapter;
import com.gn.codebase.appmanager.comparator.ComparatorFactory;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.customview.UpdateTextView;
import com.gn.codebase.customview.decoration.SectionItemDecoration;
import com.gn.codebase.customview.section.HeaderPosition;
import com.gn.codebase.customview.section.SectionAdapter;
import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.ui.animator.InstantItemAnimator;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.InstallTimeFormatter;
import com.gn.codebase.util.SdCardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import support.automain.AutoMainBuilder;

@SuppressWarnings("WeakerAccess")
public class AppUninstallActivity extends AppCompatActivity {
    /**
     * Kept from onCreateOptionsMenu so that a refused usage-access request can move the check mark
     * back to the previous sort item.
     */
    private Menu menu;
    /**
     * Starts at 0, which matches the order loadApps(0) uses in onCreate.
     */
    private int sortOrder;
    UninstallListAdapter adapter;
    /**
     * Sum of the positive sizes found by the last loadApps.
     */
    long totalSize;
    UpdateTextView releaseText;
    private TextView usageText;
    TextView unitText;
    RecyclerView recyclerView;
    private SectionItemDecoration itemDecoration;
    private BroadcastReceiver installReceiver = new UninstallPackageReceiver(
            this);

    private BroadcastReceiver sizeReceiver = new UninstallSizeReceiver(this);

    @Override
    protected void onStop() {
        super.onStop();
        AutoMainBuilder.hideMain(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdGate.loadAndShow("loadAndShow_second_activity", this);
        setContentView(R.layout.activity_uninstall);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Turning off split motion events stops two rows from taking touches at the same time.
        recyclerView.setMotionEventSplittingEnabled(false);
        // After a restore on Lollipop and later, rows appear without animation. A first launch, or
        // a restore on older versions, gets the fade animator with a 500 ms add, 300 ms move and
        // change, and no remove animation.
        if (savedInstanceState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setItemAnimator(null);
        } else {
            recyclerView.setItemAnimator(new FadeItemAnimator());
            recyclerView.getItemAnimator().setAddDuration(500L);
            recyclerView.getItemAnimator().setMoveDuration(300L);
            recyclerView.getItemAnimator().setChangeDuration(300L);
            recyclerView.getItemAnimator().setRemoveDuration(0L);
        }
        releaseText = (UpdateTextView) findViewById(R.id.apk_release);
        usageText = (TextView) findViewById(R.id.apk_usage);
        unitText = (TextView) findViewById(R.id.apk_unit);
        // Needs usageText, so it must run after the views are found.
        updateStorageInfo();
        // Install and remove events share one receiver; size updates have their own.
        IntentFilter filter = new IntentFilter("com.valvoto.patcher.apk.install");
        filter.addAction("com.valvoto.patcher.apk.remove");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                installReceiver, filter);
        IntentFilter sizeFilter = new IntentFilter("APP_SIZE_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(sizeReceiver,
                sizeFilter);
        loadApps(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only last-used order is re-applied on resume, since it is the one built from usage data
        // at sort time rather than from the provider.
        if (sortOrder == 3) {
            sortApps();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AutoMainBuilder.hideMain(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                installReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sizeReceiver);
        super.onDestroy();
        AutoMainBuilder.hideMain(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        this.menu = menu;
        // Usage statistics need API 21, so the last-used sort item is hidden below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            menu.findItem(R.id.sort_by_used).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            // Once a sort is picked, row changes use the instant animator with zero add and remove
            // times instead of the fade one.
            if (recyclerView.getItemAnimator() instanceof FadeItemAnimator) {
                recyclerView.setItemAnimator(new InstantItemAnimator());
                recyclerView.getItemAnimator().setAddDuration(0L);
                recyclerView.getItemAnimator().setRemoveDuration(0L);
            }
            item.setChecked(true);
            if (id == R.id.sort_by_name) {
                sortOrder = 0;
            } else if (id == R.id.sort_by_size) {
                sortOrder = 1;
            } else if (id == R.id.sort_by_date) {
                sortOrder = 2;
            } else if (id == R.id.sort_by_used) {
                // Usage access is checked before switching to last-used order. Without it,
                // sortOrder is kept, the check mark returns to the previous item and no sort runs.
                boolean permitted = PermissionHelper
                        .checkUsageAccess(this, true,
                                R.string.permission_usage_access_app_last_used_explanation,
                                R.style.AppCompatAppManagerAlertDialogStyle, true);
                if (permitted) {
                    sortOrder = 3;
                } else {
                    if (sortOrder == 0) {
                        menu.findItem(R.id.sort_by_name).setChecked(true);
                    } else if (sortOrder == 1) {
                        menu.findItem(R.id.sort_by_size).setChecked(true);
                    } else if (sortOrder == 2) {
                        menu.findItem(R.id.sort_by_date).setChecked(true);
                    }
                    return retVal;
                }
            }
            sortApps();
            // For sort items, the superclass's answer is returned after the list has been sorted.
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.scale_in,
                R.anim.slide_right_out);
    }

    /**
     * sort picks the SQL order, and the local sortOrder string shadows the field. Rows are ordered
     * by app_type ascending first. 0 adds name, 1 size and 2 install time; 3 adds no column
     * because last-used order is applied in memory. Any other value returns before querying.
     */
    private void loadApps(int sort) {
        String[] columns = new String[]{"_id", "package", "app_name",
                "app_size", "install_time", "app_type"};
        String sortOrder = "app_type ASC,";
        if (sort == 0) {
            sortOrder += "app_name COLLATE NOCASE ASC";
        } else if (sort == 1) {
            sortOrder += "app_size DESC";
        } else if (sort == 2) {
            sortOrder += "install_time DESC";
        } else if (sort != 3) {
            return;
        }
        Cursor c = getContentResolver()
                .query(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), columns,
                        "app_type!=2", null, sortOrder);
        // A null cursor leaves the screen empty. On an empty cursor, moveToFirst leaves
        // isAfterLast true, so the loop is skipped and apps stays empty.
        if (c != null) {
            ArrayList<AppInfo> apps = new ArrayList<>();
            apps.clear();
            // Reset before summing; only sizes above zero are added, so sizes 10, -1, 0 and 5 give
            // 15.
            totalSize = 0L;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                AppInfo app = new AppInfo();
                app.setLabel(c.getString(c.getColumnIndex("app_name")));
                app.setVersionName(c.getString(c.getColumnIndex("package")));
                app.setSize(c.getLong(c.getColumnIndex("app_size")));
                // A negative size is shown as empty text, while zero is still formatted.
                app.setDataPath(app.getSize() < 0 ? ""
                        : FileSizeFormatter.formatSize(app.getSize()));
                app.setFlags(c.getInt(c.getColumnIndex("app_type")));
                // lastUsed first holds the install time, and category its formatted text.
                app.setLastUsed(c.getLong(c.getColumnIndex("install_time")));
                app.setCategory(InstallTimeFormatter.formatInstallTime(this,
                        app.getLastUsed()));
                apps.add(app);
                if (app.getSize() > 0) {
                    totalSize += app.getSize();
                }
                c.moveToNext();
            }
            c.close();
            // With no apps, no adapter is made, so sortApps returns early and the header total
            // stays unset.
            if (apps.size() != 0) {
                releaseText.setText(FileSizeFormatter.formatSizeWithUnit(
                        totalSize, false));
                unitText.setText(FileSizeFormatter.getSizeUnit(totalSize));
                adapter = new UninstallListAdapter(this, apps);
                if (sort == 3) {
                    // Reorders using the sortOrder field, not the sort argument.
                    sortApps();
                }
                SectionAdapter sectionAdapter = new SectionAdapter(recyclerView,
                        new CategoryHeaderAdapter(this, apps), false);
                itemDecoration = new SectionItemDecoration(this, sectionAdapter,
                        false, HeaderPosition.UnderItems);
                // The decoration is given the list adapter so its headers follow the list's rows.
                itemDecoration.setAdapter(adapter);
                recyclerView.addItemDecoration(itemDecoration);
                // The adapter is handed to UninstallAdapterUpdater through a Handler post, so that
                // step runs in a later message on this thread's queue instead of inside onCreate.
                new Handler().post(new UninstallAdapterUpdater(this));
            }
        }
    }

    /**
     * Fills each listed app with its last-used time from usage stats aggregated from time 0 to
     * now, matched by the package name held in versionName. A found time goes into id and its
     * formatted text into packageName. Apps without stats get -1 and the system's unknown-name
     * string. Does nothing below Lollipop, without an adapter or without usage access.
     */
    private void updateLastUsed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && adapter != null) {
            boolean permitted = PermissionHelper
                    .checkUsageAccess(this, false,
                            R.string.permission_usage_access_app_last_used_explanation,
                            R.style.AppCompatAppManagerAlertDialogStyle, true);
            if (permitted) {
                UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
                long endTime = System.currentTimeMillis();
                Map<String, UsageStats> statsMap = usm
                        .queryAndAggregateUsageStats(0, endTime);
                if (statsMap != null && adapter.getApps() != null
                        && adapter.getApps().size() > 0) {
                    for (AppInfo app : adapter.getApps()) {
                        UsageStats stats = statsMap.get(app.getVersionName());
                        if (stats != null) {
                            app.id = stats.getLastTimeUsed();
                            app.packageName = InstallTimeFormatter
                                    .formatInstallTime(
                                            AppUninstallActivity.this,
                                            app.id);
                        } else {
                            app.id = -1L;
                            app.packageName = getString(android.R.string.unknownName);
                        }
                    }
                }
            }
        }
    }

    /**
     * sortOrder 0–3 maps to name, size, date and last used. Other values, or a list that found no
     * apps and so has no adapter, return without sorting.
     */
    final void sortApps() {
        if (adapter == null) {
            return;
        }
        if (sortOrder == 0) {
            Collections.sort(adapter.getApps(), ComparatorFactory.newNameComparator());
        } else if (sortOrder == 1) {
            Collections.sort(adapter.getApps(), ComparatorFactory.newAppSizeComparator());
        } else if (sortOrder == 2) {
            Collections.sort(adapter.getApps(), ComparatorFactory.newInstallTimeComparator());
        } else if (sortOrder == 3) {
            // Usage data is refreshed just before sorting so that the comparator reads current
            // values.
            updateLastUsed();
            Collections.sort(adapter.getApps(), ComparatorFactory.newLastUsedComparator());
        } else {
            return;
        }
        // The adapter is given the active order before the full redraw.
        adapter.setMode(sortOrder);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires an adapter, so it only works after loadApps found at least one app. It also
     * refreshes the storage line.
     */
    final void refreshTotals() {
        long total = adapter.getTotalSize();
        releaseText.setText(FileSizeFormatter.formatSizeWithUnit(total, false));
        unitText.setText(FileSizeFormatter.getSizeUnit(total));
        updateStorageInfo();
    }

    /**
     * Shows data storage as used, then " / ", then total, each as formatted size text.
     */
    private void updateStorageInfo() {
        long mUsedSize = SdCardManager.getInstance(this).getDataUsedSize();
        long mTotalSize = SdCardManager.getInstance(this).getDataTotalSize();
        usageText.setText(FileSizeFormatter.formatSize(mUsedSize)
                + " / "
                + FileSizeFormatter
                .formatSize(mTotalSize));
    }
}
