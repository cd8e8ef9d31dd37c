package com.valvoto.patcher.apk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AnimDoneReceiver extends BroadcastReceiver {

  final SplashAppManagerActivity activity;

  AnimDoneReceiver(SplashAppManagerActivity activity) {
    this.activity = activity;
  }

  /**
   * Moves on only when canProceed() allows, since the update receiver can also open the main
   * screen.
   */
  @Override public void onReceive(Context context, Intent intent) {
    if (activity.canProceed()) {
      activity.openMainActivity();
    }
  }
}
