/*
 * Copies the installed APK of each selected app into a backup folder on storage while driving the
 * dialog's progress bar and file label. onPreExecute resets the counter, the bar and the dialog's
 * backedUpApps list on the UI thread before doInBackground walks dialog.apps. Apps that cannot be
 * resolved or have no row in the app content provider are counted and skipped. The rest publish
 * their label before being copied, and successful copies add their package to backedUpApps.
 * Cancellation is checked per app and per chunk, and onPostExecute dismisses the dialog.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.util.SdCardManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import util.io.IoUtils;

class BackupTask extends AsyncTask<Void, String, Void> {
    final BackupProgressDialog dialog;
    // Apps done so far, for the progress bar: counted on the worker thread for skipped apps and on
    // the UI thread for the ones being copied.
    final AtomicInteger processedCount = new AtomicInteger();
    File backupDir;

    BackupTask(BackupProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        // Reset here so that running the task object again does not carry over the count from an
        // earlier run.
        processedCount.set(0);
        dialog.progressBar.setMax(dialog.apps.size());
        dialog.progressBar.setProgress(0);
        dialog.backedUpApps = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The folder sits directly under the storage root reported by SdCardManager, and an
        // existing folder is reused.
        backupDir = new File(SdCardManager.getInstance(dialog.getActivity().getApplicationContext())
                .getStorageRoot(), "MyAppBackup");

        // If the folder is missing and mkdir fails, nothing is copied and the task goes straight
        // to dismissing the dialog.
        if (backupDir.exists() || backupDir.mkdir()) {

            PackageManager pm = dialog.getActivity().getPackageManager();

            // Index-based access through valueAt means dialog.apps is a sparse or array map whose
            // values are package names.
            for (int i = 0; i < dialog.apps.size() && !isCancelled(); i++) {

                String pkgName = dialog.apps.valueAt(i);

                PackageInfo packageInfo;
                try {
                    packageInfo = pm.getPackageInfo(pkgName, 0);
                } catch (PackageManager.NameNotFoundException e) {

                    // move to next.
                    processedCount.incrementAndGet();
                    continue;
                }


                String[] projection = {"_id", "app_name", "install_location"};


                Cursor c = dialog.getActivity().getContentResolver()
                        .query(Uri.parse(ServiceRegistry.instance.getStringStore().getString("CONTENT_URI_KEY_APP")),
                                projection, "package=?",
                                new String[]{pkgName}, null, null);

                // Packages the provider does not know are counted as processed so the bar still
                // reaches its maximum.
                if (c.getCount() == 0) {
                    c.close();
                    processedCount.incrementAndGet();
                    continue;
                }

                c.moveToFirst();

                String name = c.getString(c.getColumnIndex("app_name"));
                c.close();

                String srcPath = packageInfo.applicationInfo.publicSourceDir;

                // The UI thread increments the counter for this app in updateProgress, so a copy
                // that later fails is still counted once.
                publishProgress(name);

                // For example, label Maps, package com.example.maps, versionCode 42 and
                // versionName 1.2 give Maps_com.example.maps_42_v1.2.apk; a null versionName drops
                // the _v part.
                String fileName = name + "_" + pkgName
                        + "_" + packageInfo.versionCode
                        + (packageInfo.versionName == null ? "" : "_v" + packageInfo.versionName) + ".apk";
                File dest = new File(backupDir, fileName);

                try {
                    File src = new File(srcPath);
                    // A copy cut short by cancellation ends with differing file lengths, so
                    // copyFile throws and the app is left out of backedUpApps.
                    copyFile(src, dest);
                } catch (IOException e) {
                    // note that we simply skip this apk.
                    continue;
                }


                dialog.backedUpApps.add(pkgName);
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        dismissDialog(aVoid);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    protected void updateProgress(String... values) {
        // Each published app bumps the shared counter, which also holds the apps skipped on the
        // worker thread.
        dialog.progressBar.setProgress(processedCount.incrementAndGet());
        dialog.currentFileText.setText(dialog.getString(R.string.backing_up)
                + values[0]);
    }

    protected void dismissDialog(Void aVoid) {
        // The dialog may already be gone after a cancel or a configuration change; dismissing
        // allows state loss because this can run after the host has saved its state.
        if (dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private void copyFile(File sourceFile, File destFile) throws IOException {
        // FileOutputStream would also fail on a directory, but checking first gives a clearer
        // message.
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            // copy in chunks of at most 2 MB so cancellation is checked in between
            while (pos < size && !isCancelled()) {
                count = size - pos > 2097152L ? 2097152L : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(fis);
        }

        // Compares lengths after the streams are closed, which catches both short transfers and a
        // copy stopped by cancellation.
        if (sourceFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" +
                    sourceFile + "' to '" + destFile + "'");
        }
    }
}
