/*
 * Keeps the backup list in AppBackupFragment in step with install and remove broadcasts. A
 * FadeItemAnimator is first replaced with an InstantItemAnimator. An install action looks the
 * package up in the app content provider, whose URI comes from the string store under
 * CONTENT_URI_KEY_APP, and appends one AppInfo to the adapter. A remove action asks the adapter to
 * drop the package.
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

class AppBackupReceiver extends BroadcastReceiver {

    final AppBackupFragment fragment;

    AppBackupReceiver(AppBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.recyclerView.getItemAnimator() instanceof FadeItemAnimator)
            fragment.recyclerView.setItemAnimator(new InstantItemAnimator());
        // A list that found no apps has no adapter to change.
        if (fragment.backupAdapter == null)
            return;
        String packageName = intent.getStringExtra("com.valvoto.patcher.apk.package");
        // Actions other than install and remove do nothing beyond the animator swap.
        if (intent.getAction().equals("com.valvoto.patcher.apk.install")) {
            String[] projection = new String[] { "_id", "package", "app_name", "ver_name", "app_size" };
            Cursor cursor = fragment.getActivity().getContentResolver().query(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")), projection, "package=?", new String[] { packageName }, null, null);
            //noinspection ConstantConditions
            if (cursor.getCount() > 0) {
                // Only the first matching row is used, even if the query returns several rows for
                // the package.
                cursor.moveToFirst();
                AppInfo appInfo = new AppInfo();
                appInfo.setLabel(cursor.getString(cursor.getColumnIndex("app_name")));
                appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("package")));
                appInfo.setSourcePath(cursor.getString(cursor.getColumnIndex("ver_name")));
                appInfo.setDataPath("");
                fragment.backupAdapter.getApps().add(appInfo);
                // The item is appended rather than sorted in, so the insert notification uses the
                // last index: a list of 5 after the add reports position 4.
                fragment.backupAdapter.notifyItemInserted(fragment.backupAdapter.getApps().size() - 1);
                fragment.selectAllBox.setChecked(false);
            }
            cursor.close();
        } else if (intent.getAction().equals("com.valvoto.patcher.apk.remove")) {
            fragment.backupAdapter.removePackage(packageName);
        }
    }
}
