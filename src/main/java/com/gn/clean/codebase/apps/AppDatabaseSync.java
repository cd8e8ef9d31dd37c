/*
 * Keeps an app table, and optionally an app-usage table, behind content provider URIs in step with
 * the packages installed on the device. sync reads the stored package names and version codes,
 * updates rows whose version changed, deletes rows for packages no longer installed, and
 * bulk-inserts rows for new ones, then broadcasts a com.gn.apk.appupdate intent. onPackageChanged
 * handles one package by inserting or updating its app row and adding a usage row if none exists.
 * Both URIs come from the string store in ServiceRegistry, and a null usage URI turns off every
 * usage-table step. AppSizeLoader is asked for a new size whenever a stored version changes.
 */
package com.gn.clean.codebase.apps;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.gn.codebase.base.PackageBase;
import com.gn.codebase.base.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AppDatabaseSync extends PackageBase {

    /**
     * Packages whose usage rows get retain set to true; every other package gets false.
     */
    private static List<String> RETAIN_PACKAGES = Arrays.asList("com.android.mms", "com.android.contacts", "com.android.defcontainer", "com.sonyericsson.textinput.uxp");

    private Context context;

    public AppDatabaseSync(Context context) {
        super(context);
        this.context = context;
        // Fills the packageManager field inherited from PackageBase, which every package query in
        // this class uses.
        packageManager = context.getPackageManager();
    }

    public void sync() {
        syncAll();
    }

    private void syncAll() {
        syncInstalledApps();
    }

    private void syncInstalledApps() {
        // Both URIs are looked up again on each sync. The app URI goes straight to Uri.parse, so
        // it must be set, while a null usage URI only skips the usage work.
        String uri_key_app_record = ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP"),
                uri_key_app_usage_record = ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP_USAGE");
        // Flag 0 returns basic info for every installed application; each one is then filtered
        // through isSystemPackage.
        List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(0);
        ArrayList<ContentValues> newAppBuffer = new ArrayList<>(),
                newRecordBuffer = null;
        if (uri_key_app_usage_record != null) {
            newRecordBuffer = new ArrayList<>();
        }
        final String[] APP_PROJECTION = new String[]{"_id", "package", "ver_code"};
        Cursor c = context.getContentResolver().query(Uri.parse(uri_key_app_record), APP_PROJECTION, null, null, null);
        // A null cursor is handled like an empty table, so a failed query also leads to the
        // full-insert path.
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            // If the database is empty, clear the usage records and collect every package
            if (uri_key_app_usage_record != null) {
                // Wiping the usage table first means the usage rows bulk-inserted at the end are
                // the only ones left.
                context.getContentResolver().delete(Uri.parse(uri_key_app_usage_record), null, null);
            }
            for (ApplicationInfo appInfo : appInfoList) {
                if (isSystemPackage(appInfo.packageName)) {
                    continue;
                }

                collectAppValues(appInfo, newAppBuffer);

                if (uri_key_app_usage_record != null) {
                    collectUsageValues(appInfo, newRecordBuffer);
                }
            }
        } else {
            // Extract the stored package version codes from the database
            HashMap<String, Integer> pkgState = new HashMap<>();
            // Maps package name to stored version code. Entries still in this map after the
            // comparison loop are packages that are no longer installed. If a package has two
            // rows, the last one read wins.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                pkgState.put(c.getString(c.getColumnIndex("package")),
                        c.getInt(c.getColumnIndex("ver_code")));
            }

            // Compare what's in the database and do batch update operations
            for (ApplicationInfo appInfo : appInfoList) {
                // Skip system packages
                if (isSystemPackage(appInfo.packageName)) {
                    continue;
                }

                // A hit means the package already has a row. A miss means it is new, so its values
                // go to the insert buffers.
                Integer oldVersionCode = pkgState.get(appInfo.packageName);
                if (null != oldVersionCode) {
                    try {
                        PackageInfo pkgInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                        // The Integer is unboxed, so equal numbers count as unchanged. Example:
                        // stored 41 and installed 42 give an update with code 42, the new name and
                        // update time, and a size request.
                        if (pkgInfo.versionCode != oldVersionCode) {
                            ContentValues newValues = new ContentValues();
                            // When the installed package has no version name, the stored ver_name
                            // is left as it is.
                            if (pkgInfo.versionName != null) {
                                newValues.put("ver_name", pkgInfo.versionName);
                            }
                            newValues.put("ver_code", pkgInfo.versionCode);
                            newValues.put("last_update_time", pkgInfo.lastUpdateTime);
                            AppSizeLoader.getInstance(context).requestSize(appInfo.packageName);
                            // Matches by package name, not _id, so every row for this package is
                            // updated.
                            context.getContentResolver().update(Uri.parse(uri_key_app_record),
                                    newValues, "package=?", new String[]{appInfo.packageName});
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        //ignore
                    } catch (RuntimeException e) {
                        //ignore
                    } finally {
                        // Removed in finally, so even when the lookup throws, the package counts
                        // as still installed and its row is not deleted below.
                        pkgState.remove(appInfo.packageName);
                    }
                } else {
                    collectAppValues(appInfo, newAppBuffer);
                    if (uri_key_app_usage_record != null) {
                        collectUsageValues(appInfo, newRecordBuffer);
                    }
                }
            }
            c.close();

            // Remove outdated records
            if (pkgState.size() != 0) {
                Set<String> oldPackages = pkgState.keySet();
                // Each leftover package loses its app row and, when the usage URI is set, its
                // usage row.
                for (String pkgName : oldPackages.toArray(new String[oldPackages.size()])) {
                    context.getContentResolver().delete(Uri.parse(uri_key_app_record), "package=?", new String[]{pkgName});
                    if (uri_key_app_usage_record != null) {
                        context.getContentResolver().delete(Uri.parse(uri_key_app_usage_record), "package=?", new String[]{pkgName});
                    }
                }
            }
        }

        if (newAppBuffer.size() > 0) {
            // Rows collected by either branch go in with a single bulkInsert call.
            context.getContentResolver().bulkInsert(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")),
                    newAppBuffer.toArray(new ContentValues[newAppBuffer.size()]));
        }

        if (uri_key_app_usage_record != null && newRecordBuffer.size() > 0) {
            context.getContentResolver().bulkInsert(Uri.parse(uri_key_app_usage_record),
                    newRecordBuffer.toArray(new ContentValues[newRecordBuffer.size()]));
        }

        // Sent on every sync, even when nothing was inserted, updated or deleted.
        broadcast(new Intent("com.gn.apk.appupdate"));
    }

    /**
     * Builds a full app row with an unknown size and adds it to buffer. If the package disappears
     * before getPackageInfo, no row is added and no error is raised.
     */
    private void collectAppValues(ApplicationInfo appInfo, ArrayList<ContentValues> buffer) {
        String packageName = appInfo.packageName;

        int appType;
        // app_type is 0 for a non-system app, 1 for a system app that has been updated, and 2 for
        // a system app still at its factory version.
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                appType = 1;
            } else {
                appType = 2;
            }
        } else {
            appType = 0;
        }
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            ContentValues newAppValues = new ContentValues();

            newAppValues.put("package", packageName);
            newAppValues.put("install_time", pkgInfo.firstInstallTime);
            newAppValues.put("last_update_time", pkgInfo.lastUpdateTime);
            newAppValues.put("app_name", appInfo.loadLabel(packageManager).toString());
            newAppValues.put("app_type", appType);
            newAppValues.put("ver_name", pkgInfo.versionName);
            newAppValues.put("ver_code", pkgInfo.versionCode);
            // -1 marks the size as not yet measured.
            newAppValues.put("app_size", -1);

            // install_location is 0 for system apps and for packages declaring internal-only or
            // unspecified location. Otherwise it is 2 when FLAG_EXTERNAL_STORAGE shows the app is
            // on external storage, and 1 for the rest, for example an app declaring preferExternal
            // that is installed internally.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                    || pkgInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                    || pkgInfo.installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED) {
                newAppValues.put("install_location", 0);
            } else if (pkgInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY ||
                    (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                newAppValues.put("install_location", 2);
            } else {
                newAppValues.put("install_location", 1);
            }

            buffer.add(newAppValues);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
    }

    /**
     * Matches only this app itself, the android framework package and packages starting with
     * com.android.providers. Other system apps are still synced.
     */
    private boolean isSystemPackage(String packageName) {
        return packageName.equals(context.getPackageName())
                || packageName.equals("android")
                || packageName.startsWith("com.android.providers");
    }

    /**
     * A usage row holds only the package name and the retain flag; for example com.android.mms
     * gets retain true.
     */
    private void collectUsageValues(ApplicationInfo appInfo, ArrayList<ContentValues> buffer) {
        ContentValues newRecordValues = new ContentValues();
        newRecordValues.put("package", appInfo.packageName);
        newRecordValues.put("retain", RETAIN_PACKAGES.contains(appInfo.packageName));

        buffer.add(newRecordValues);
    }

    /**
     * Single-package form of the sync logic. It inserts a full row when the package has none, and
     * otherwise updates the version fields if the code differs. Both cases request a size refresh.
     * Unlike sync, it does not skip packages matched by isSystemPackage.
     */
    private void upsertAppRecord(ApplicationInfo appInfo) {
        String packageName = appInfo.packageName;

        int appType;
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                appType = 1;
            } else {
                appType = 2;
            }
        } else {
            appType = 0;
        }
        Cursor c = null;
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            final String[] APP_PROJECTION = new String[]{"_id", "package", "ver_code"};
            c = context.getContentResolver().query(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), APP_PROJECTION, "package=?", new String[]{appInfo.packageName}, null);
            // A failed moveToFirst is treated like an empty result, which also ensures the cursor
            // is on its first row before the else branch reads it.
            if (c == null || c.getCount() == 0 || !c.moveToFirst()) {
                ContentValues newAppValues = new ContentValues();

                newAppValues.put("package", packageName);
                newAppValues.put("install_time", pkgInfo.firstInstallTime);
                newAppValues.put("last_update_time", pkgInfo.lastUpdateTime);
                newAppValues.put("app_name", appInfo.loadLabel(packageManager).toString());
                newAppValues.put("app_type", appType);
                newAppValues.put("ver_name", pkgInfo.versionName);
                newAppValues.put("ver_code", pkgInfo.versionCode);
                newAppValues.put("app_size", -1);

                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                        || pkgInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                        || pkgInfo.installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED) {
                    newAppValues.put("install_location", 0);
                } else if (pkgInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY ||
                        (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    newAppValues.put("install_location", 2);
                } else {
                    newAppValues.put("install_location", 1);
                }
                AppSizeLoader.getInstance(context).requestSize(appInfo.packageName);
                context.getContentResolver().insert(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), newAppValues);
            } else {
                if (pkgInfo.versionCode != c.getInt(c.getColumnIndex("ver_code"))) {
                    ContentValues newValues = new ContentValues();
                    if (pkgInfo.versionName != null) {
                        newValues.put("ver_name", pkgInfo.versionName);
                    }
                    newValues.put("ver_code", pkgInfo.versionCode);
                    newValues.put("last_update_time", pkgInfo.lastUpdateTime);
                    AppSizeLoader.getInstance(context).requestSize(appInfo.packageName);
                    // Addresses the row by appending its _id to the app URI, for example <app
                    // URI>/7, with no selection.
                    context.getContentResolver().update(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")
                            + "/" + c.getInt(c.getColumnIndex("_id"))), newValues, null, null);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        } finally {
            // The cursor is closed on every path, including a missing package.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * If the package cannot be found, for example after an uninstall, the method returns with no
     * change. Rows for removed packages are only deleted by sync.
     */
    public void onPackageChanged(String packageName) {
        Cursor c = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            upsertAppRecord(appInfo);

            String usageUri = ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP_USAGE");
            if (usageUri != null) {
                final String[] PROJECTION = new String[]{"_id", "package"};
                c = context.getContentResolver().query(Uri.parse(usageUri), PROJECTION, "package=?", new String[]{packageName}, null);
                // A usage row is added only when none exists, so an existing row keeps its retain
                // flag.
                if (c == null || c.getCount() == 0) {
                    ContentValues newRecordValues = new ContentValues();
                    newRecordValues.put("package", packageName);
                    newRecordValues.put("retain", RETAIN_PACKAGES.contains(packageName));
                    context.getContentResolver().insert(Uri.parse(usageUri), newRecordValues);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * True if any receiver registered for BOOT_COMPLETED belongs to pkgName. Any exception from
     * the query gives false.
     */
    public boolean hasBootReceiver(String pkgName) {
        Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        try {
            List<ResolveInfo> bootApps = packageManager.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo app : bootApps) {
                if (app.activityInfo.packageName.equals(pkgName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }
}
