/*
 * Shows a detail screen for one installed package, whose id arrives as an intent extra and is
 * checked against the package manager before any layout is built. Stored details come from one row
 * of the app content provider: label, size, type, install time and install location. Manifest
 * details come from separate package manager queries: permissions, activities, services,
 * providers, features and versions. Both sets are flattened into parallel label and value arrays.
 * loadAppInfo runs those queries and hands the finished rows to the UI thread through
 * runOnUiThread, and onCreate starts a new thread for the reload. When the stored size is still
 * unknown, a local receiver waits for a size broadcast and is removed again in onDestroy.
 */
package com.gn.codebase.appmanager.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.clean.codebase.apps.AppDatabaseSync;
import com.gn.clean.codebase.apps.AppIconLoader;
import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.adapter.DetailAdapter;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.util.InstallTimeFormatter;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;

import support.automain.AutoMainBuilder;

public class AppDetailActivity extends AppCompatActivity {
    private ImageView appIcon;
    TextView appTitle;
    RecyclerView recyclerView;
    private FloatingActionButton uninstallFab;
    DetailAdapter adapter;
    /**
     * Package name from the launching intent; every provider and package manager query in this
     * class is keyed by it.
     */
    String packageId;
    /**
     * Created together with the activity but registered only when loadAppInfo finds no known size
     * for the package.
     */
    BroadcastReceiver sizeReceiver = new AppSizeReceiver(this);

    @Override
    protected void onStop() {
        super.onStop();
        AutoMainBuilder.hideMain(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageId = getIntent().getStringExtra("EXTRA_KEY_PACKAGE_ID");
        try {
            // Only checks that the package is still installed, and the returned info is discarded.
            // If it is gone, a toast is shown and the activity closes before any view is inflated,
            // so no later step runs with a stale id.
            getPackageManager().getPackageInfo(packageId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, R.string.app_is_not_installed, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        setContentView(R.layout.activity_app_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appTitle = (TextView) findViewById(R.id.app_title);
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        uninstallFab = (FloatingActionButton) findViewById(R.id.uninstall_fab);
        uninstallFab.setOnClickListener(new UninstallClickListener(this));
        // The provider and package manager lookups are started on a new thread so they stay off
        // the main thread; loadAppInfo posts its results back with runOnUiThread.
        new Thread(new DetailReloadRunnable(this)).start();
    }

    final void loadAppInfo() {
        // The icon request is handed to the shared loader with the target view straight away,
        // before any text detail is read.
        AppIconLoader.getInstance(getApplicationContext()).loadIcon(packageId,
                appIcon);
        String[] columns = new String[]{"_id", "package", "app_name",
                "app_size", "last_update_time", "app_type", "install_location"};
        // The provider URI is looked up by key in the registry's string store, and the package
        // name is passed as a bound selection argument rather than joined into the selection text.
        Cursor c = getContentResolver().query(
                Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), columns, "package=?",
                new String[]{packageId}, null, null);
        // No row for this package means nothing but the icon is shown; the cursor is closed before
        // returning.
        if (c.getCount() == 0) {
            c.close();
            return;
        }
        c.moveToFirst();
        AppInfo app = new AppInfo();
        app.setLabel(c.getString(c.getColumnIndex("app_name")));
        // The versionName slot carries the package name, and that value later fills the package
        // name row of the list.
        app.setVersionName(c.getString(c.getColumnIndex("package")));
        app.setSize(c.getLong(c.getColumnIndex("app_size")));
        // A size of zero or below counts as not yet calculated.
        if (app.getSize() <= 0) {
            // Size not known yet; wait for the size calculation broadcast.
            IntentFilter filter = new IntentFilter("APP_SIZE_ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    sizeReceiver, filter);
            // dataPath holds the size as display text: either the calculating placeholder or the
            // formatted byte count.
            app.setDataPath(getString(R.string.list_calculating_size));
        } else {
            app.setDataPath(FileSizeFormatter.formatSize(app.getSize()));
        }
        app.setFlags(c.getInt(c.getColumnIndex("app_type")));
        // usageTime holds the stored last update time, and status its formatted text, which is
        // shown in the install time row.
        app.setUsageTime(c.getLong(c.getColumnIndex("last_update_time")));
        app.setStatus(InstallTimeFormatter.formatInstallTime(this,
                app.getUsageTime()));
        // state holds the stored install location; values 0 and 1 are later shown as phone storage
        // and any other value as SD storage.
        app.setState(c.getInt(c.getColumnIndex("install_location")));
        c.close();
        // A NameNotFoundException, for example when the package is removed while details load, or
        // any RuntimeException ends loading silently, so no rows are posted to the list.
        try {
            PackageManager pm = getPackageManager();
            // Permissions, activities, services, providers and configurations are each fetched
            // with a separate single-flag query, so every array below comes from its own
            // PackageInfo.
            PackageInfo pkgInfo = pm.getPackageInfo(packageId,
                    PackageManager.GET_PERMISSIONS);
            String apkPath = pkgInfo.applicationInfo.publicSourceDir;
            String permissionInfo = "";
            // Permission names are turned into readable labels. Labels that cannot be loaded are
            // skipped, and a missing first label starts the text as empty. The rest are joined
            // with a comma and line break.
            if (pkgInfo.requestedPermissions != null) {
                permissionInfo = getPermissionLabel(
                        pkgInfo.requestedPermissions[0], pm);
                if (permissionInfo == null) {
                    permissionInfo = "";
                }
                for (int j = 1; j < pkgInfo.requestedPermissions.length; j++) {
                    String info = getPermissionLabel(
                            pkgInfo.requestedPermissions[j], pm);
                    if (info != null) {
                        permissionInfo += ",\n" + info;
                    }
                }
            }
            AppDatabaseSync syncDB = new AppDatabaseSync(
                    getApplicationContext());
            // Whether the package starts at boot is read from the app database helper, not from
            // the manifest queries here.
            boolean hasBootReceiver = syncDB.hasBootReceiver(packageId);
            PackageInfo pkgInfoAct = pm.getPackageInfo(packageId,
                    PackageManager.GET_ACTIVITIES);
            String activities = "";
            // A null or empty array leaves the text empty. Otherwise names are joined with a comma
            // and line break, so activities X and Y give "X,\nY"; services, providers and features
            // below follow the same rule.
            if (pkgInfoAct.activities != null
                    && pkgInfoAct.activities.length > 0) {
                activities = pkgInfoAct.activities[0].name;
                for (int j = 1; j < pkgInfoAct.activities.length; j++) {
                    activities += ",\n" + pkgInfoAct.activities[j].name;
                }
            }

            PackageInfo pkgInfoSer = pm.getPackageInfo(packageId,
                    PackageManager.GET_SERVICES);
            String services = "";
            if (pkgInfoSer.services != null && pkgInfoSer.services.length > 0) {
                services = pkgInfoSer.services[0].name;
                for (int j = 1; j < pkgInfoSer.services.length; j++) {
                    services += ",\n" + pkgInfoSer.services[j].name;
                }
            }
            PackageInfo pkgInfoPro = pm.getPackageInfo(packageId,
                    PackageManager.GET_PROVIDERS);
            String providers = "";
            if (pkgInfoPro.providers != null
                    && pkgInfoPro.providers.length > 0) {
                providers = pkgInfoPro.providers[0].name;
                for (int j = 1; j < pkgInfoPro.providers.length; j++) {
                    providers += ",\n" + pkgInfoPro.providers[j].name;
                }
            }
            // GET_CONFIGURATIONS fills reqFeatures, and this same PackageInfo also supplies the
            // versionCode and versionName shown in the basic section.
            PackageInfo pkgInfoFeature = pm.getPackageInfo(packageId,
                    PackageManager.GET_CONFIGURATIONS);
            String features = "";
            if (pkgInfoFeature.reqFeatures != null
                    && pkgInfoFeature.reqFeatures.length > 0) {
                features = pkgInfoFeature.reqFeatures[0].name;
                for (int j = 1; j < pkgInfoFeature.reqFeatures.length; j++) {
                    features += ",\n" + pkgInfoFeature.reqFeatures[j].name;
                }
            }
            // Labels and values are parallel arrays of 16 entries, and index i of one pairs with
            // index i of the other. Each "header" label marks a section row whose value is the
            // section title, splitting basic from advanced details.
            String[] list = new String[]{
                    "header",
                    getString(R.string.app_detail_package_name),
                    getString(R.string.app_detail_version_code),
                    getString(R.string.app_detail_version_name),
                    getString(R.string.app_detail_size),
                    getString(R.string.app_detail_app_type),
                    getString(R.string.app_detail_autoboot),
                    getString(R.string.app_detail_install_time),
                    getString(R.string.app_detail_install_location),
                    getString(R.string.app_detail_install_path),
                    "header",
                    getString(R.string.app_detail_app_permissions),
                    getString(R.string.app_detail_app_activities),
                    getString(R.string.app_detail_app_services),
                    getString(R.string.app_detail_app_providers),
                    getString(R.string.app_detail_app_features)
            };
            // The order here must match the label array exactly, so a new row needs an entry at
            // the same index in both. app_type 0 is shown as a user app and any other value as a
            // system app.
            final String[] values = new String[]{
                    getString(R.string.app_detail_header_basic),
                    app.getVersionName(),
                    pkgInfoFeature.versionCode + "",
                    pkgInfoFeature.versionName,
                    app.getDataPath(),
                    app.getFlags() == 0 ? getString(R.string.list_header_user_apps)
                            : getString(R.string.list_header_system_apps),
                    hasBootReceiver ? getString(R.string.app_detail_app_features_yes)
                            : getString(R.string.app_detail_app_features_no),
                    app.getStatus(),
                    app.getState() == 0 || app.getState() == 1 ? getString(R.string.list_header_phone_storage)
                            : getString(R.string.list_header_sd_storage),
                    apkPath,
                    getString(R.string.app_detail_header_advance),
                    permissionInfo,
                    activities,
                    services,
                    providers,
                    features
            };
            // Each row becomes a map with "name" and "value" keys, in the same order as the
            // arrays.
            final ArrayList<HashMap<String, String>> appDetails = new ArrayList<>();
            for (int i = 0; i < list.length; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", list[i]);
                map.put("value", values[i]);
                appDetails.add(map);
            }
            // Views may only be touched on the UI thread, so the app record and rows are given to
            // DetailListUpdater and run there.
            runOnUiThread(new DetailListUpdater(this, app, appDetails));
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
        }
    }

    /**
     * Returns the readable label of a permission, or null when the lookup or label loading throws,
     * for example for a permission no installed package defines. The lookup uses this activity's
     * package manager, while the label is loaded with the one passed in.
     */
    private String getPermissionLabel(String permission, PackageManager pm) {
        String label = null;
        try {
            label = AppDetailActivity.this.getPackageManager()
                    .getPermissionInfo(permission, 0).loadLabel(pm).toString();
        } catch (Exception ignored) {
        }
        return label;
    }

    @Override
    public void onDestroy() {
        // The size receiver is registered only when the size was unknown. Any exception from
        // unregistering or hiding is ignored so that super.onDestroy still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    sizeReceiver);
            AutoMainBuilder.hideMain(this);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_detail, menu);
        return true;
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four handled items even when nothing could be started; any other id
        // goes to the superclass.
        boolean retVal = true;
        int id = item.getItemId();
        if (id == R.id.menu_launch) {
            // Null when the package has no launchable activity, in which case the item does
            // nothing.
            Intent launchIntent = getPackageManager()
                    .getLaunchIntentForPackage(packageId);
            if (launchIntent != null) {
                try {
                    startActivity(launchIntent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        } else if (id == R.id.menu_app_settings) {
            // Opens the system settings page for this package through a "package:" URI.
            startActivity(new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                    .parse("package:" + packageId)));
        } else if (id == R.id.menu_store) {
            try {
                // Tries the store app's URI first and falls back to the web store page when no
                // activity handles it; if neither resolves, nothing happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageId)));
            } catch (android.content.ActivityNotFoundException anfe) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + packageId)));
                } catch (android.content.ActivityNotFoundException ignored) {
                }
            }
        } else if (id == R.id.menu_share) {
            // Shares the web store page address for this package as plain text, and does nothing
            // when no app can receive it.
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    "http://play.google.com/store/apps/details?id="
                            + packageId);
            share.setType("text/plain");
            try {
                startActivity(share);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // On Lollipop and later the activity finishes through its transition so that an entering
        // shared transition can reverse. Older versions finish with a slide animation instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }
    }

    // Closes the screen once the app is gone or is back to its factory system version.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code. A missing package, or a system package without
        // the updated-system flag, sets RESULT_OK for the caller; in every other case the screen
        // stays open.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageId, 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
