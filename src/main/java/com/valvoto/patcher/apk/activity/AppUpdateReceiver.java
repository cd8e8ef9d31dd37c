package com.valvoto.patcher.apk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppUpdateReceiver extends BroadcastReceiver {

  final SplashAppManagerActivity activity;

  AppUpdateReceiver(SplashAppManagerActivity activity) {
    this.activity = activity;
  }

  @Override public void onReceive(Context context, Intent intent) {
    // Sets dataLoaded before calling canProceed(), so the check sees that the scan has finished.
    activity.dataLoaded = true;
    if (activity.canProceed()) {
      activity.openMainActivity();
    }
  }
}
