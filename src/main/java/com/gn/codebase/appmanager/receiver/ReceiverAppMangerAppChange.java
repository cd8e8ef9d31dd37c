/*
 * Package broadcast receiver that does two jobs once the inherited onReceive has run. Each event
 * for another app's package is relayed as an in-process broadcast by handlePackageEvent, limited
 * to adds and removes. A fresh install, not an update, can also produce a notification suggesting
 * a move to the SD card. That happens only when the preference allows it, an SD card is mounted,
 * and the app is non-system with an install location that permits external storage. Tapping the
 * notification opens ContainerActivity with a parent back stack.
 */
package com.gn.codebase.appmanager.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.EnvironmentCompat;

import com.gn.clean.codebase.receiver.PackageChangeReceiver;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.util.SdCardManager;

import java.io.File;

/**
 * Relays package add/remove events locally and suggests moving newly installed apps to the SD card.
 */
public class ReceiverAppMangerAppChange extends PackageChangeReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Events about this app's own package are ignored entirely, so it never suggests moving
        // itself.
        if (packageName.equals(context.getPackageName())) {
            return;
        }

        String action = intent.getAction();
        // The move-to-SD preference defaults to true, so the notification is offered until the
        // user turns it off.
        if (action != null && action.equals(Intent.ACTION_PACKAGE_ADDED)
                && ServiceRegistry.instance.getPreferences().getBoolean(context.getString(R.string.pref_key_move_to_sd), true)) {

            // EXTRA_REPLACING is true for an update of an installed app, so only new installs are
            // considered.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

                String sdcardPath = SdCardManager.getInstance(context).getSdCardPath();
                // A null path means no SD card was found, and any state other than mounted
                // (read-only, removed) also skips the notification.
                if (sdcardPath != null && EnvironmentCompat.getStorageState(new File(sdcardPath)).equals(Environment.MEDIA_MOUNTED)) {

                    try {
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
                        PackageInfo pi = packageManager.getPackageInfo(packageName, 0);

                        // only non-system apps whose install location is not fixed to internal or unspecified
                        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
                                && pi.installLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                                && pi.installLocation != PackageInfo.INSTALL_LOCATION_UNSPECIFIED) {

                            // The label is the name shown to the user, for example Maps rather
                            // than the package name.
                            String label = ai.loadLabel(packageManager).toString();
                            showMoveNotification(context, label);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // The package can be uninstalled between the broadcast and these lookups,
                        // in which case no notification is shown.
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    @Override
    protected void handlePackageEvent(Context context, String action) {

        String relayAction;

        // Only add and remove events are relayed; every other action returns without sending
        // anything.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            relayAction = "com.valvoto.patcher.apk.install";
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            relayAction = "com.valvoto.patcher.apk.remove";
        } else {
            return;
        }

        Intent i = new Intent(relayAction);
        i.putExtra("com.valvoto.patcher.apk.package", packageName);
        // The local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    private void showMoveNotification(Context context, String appName) {
        // The Lollipop and later icon differs from the older one, and auto-cancel removes the
        // notification once it is tapped.
        android.support.v4.app.NotificationCompat.Builder builder =
                new android.support.v4.app.NotificationCompat.Builder(context)
                        .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_app_move : R.drawable.ic_app_app_manager)
                        .setContentTitle(context.getString(R.string.app_name_app_manager))
                        .setContentText(appName + context.getString(R.string.app_notification_can_move))
                        .setTicker(appName + context.getString(R.string.app_notification_can_move))
                        .setOngoing(false).setAutoCancel(true);

        Intent notificationIntent = new Intent(context, ContainerActivity.class);
        // The fragment extra tells ContainerActivity which screen to show.
        notificationIntent.putExtra("EXTRA_KEY_FRAGMENT", 2);
        // Set the Activity to start in a new task
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);


        // Creates the PendingIntent
        // parent stack
        PendingIntent resultPendingIntent =
                TaskStackBuilder.create(context)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(
                                1,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );


        // Then add the PendingIntent to the original Notification object:
        builder.setContentIntent(resultPendingIntent);// main action

        // Every suggestion uses the same notification id and request code, so a newer one replaces
        // the previous one. FLAG_UPDATE_CURRENT refreshes the existing PendingIntent's extras.
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.

        mNotifyMgr.notify(1008, builder.build());
    }
}
