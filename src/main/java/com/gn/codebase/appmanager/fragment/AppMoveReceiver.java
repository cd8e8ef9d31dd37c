/*
 * Keeps AppMoveFragment's list in step with install and remove broadcasts, but only while the
 * fragment is added and has an activity. An install looks the package up in the app content
 * provider, limited to rows with install_location above zero. It then builds an AppInfo with the
 * label, type flags, install time, an install-time category and the location as its state, and
 * adds it to the adapter. A remove asks the adapter to drop the package.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.ui.animator.FadeItemAnimator;
import com.gn.codebase.ui.animator.InstantItemAnimator;
import com.gn.codebase.util.InstallTimeFormatter;

class AppMoveReceiver extends BroadcastReceiver {

    final AppMoveFragment fragment;

    AppMoveReceiver(AppMoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isAdded() && fragment.getActivity() != null) {
            if (fragment.recyclerView.getItemAnimator() instanceof FadeItemAnimator)
                fragment.recyclerView.setItemAnimator(new InstantItemAnimator());
            String packageName = intent.getStringExtra("com.valvoto.patcher.apk.package");
            if (intent.getAction().equals("com.valvoto.patcher.apk.install")) {
                String[] projection = new String[]{"_id", "package", "app_name", "app_size", "install_time", "app_type", "install_location"};
                // Because of the install_location>0 filter, a package whose location value is zero
                // or below gives no rows and is not added.
                Cursor cursor = fragment.getActivity().getContentResolver().query(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), projection, "package=? AND install_location>?", new String[]{packageName, "0"}, null, null);
                // A null cursor or an empty result leaves the list unchanged; a non-null cursor is
                // closed in both cases.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AppInfo appInfo = new AppInfo();
                    appInfo.setLabel(cursor.getString(cursor.getColumnIndex("app_name")));
                    appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("package")));
                    appInfo.setFlags(cursor.getInt(cursor.getColumnIndex("app_type")));
                    appInfo.setDataPath("");
                    appInfo.setLastUsed(cursor.getLong(cursor.getColumnIndex("install_time")));
                    // The category text is built from the install time just stored as lastUsed, so
                    // setLastUsed must run first.
                    appInfo.setCategory(InstallTimeFormatter.formatInstallTime(fragment.getActivity(), appInfo.getLastUsed()));
                    appInfo.setState(cursor.getInt(cursor.getColumnIndex("install_location")));
                    fragment.moveAdapter.addApp(appInfo);
                    fragment.moveAdapter.notifyDataSetChanged();
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (intent.getAction().equals("com.valvoto.patcher.apk.remove")) {
                fragment.moveAdapter.removeApp(packageName);
            }
        }
    }
}
