package com.valvoto.patcher.apk.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.gn.clean.codebase.service.AppListScanService;
import com.gn.codebase.activity.SplashActivity;
import com.valvoto.patcher.apk.R;

public class SplashAppManagerActivity extends SplashActivity {

  /**
   * Both receivers hold this activity. They are registered in onCreate and unregistered in
   * onDestroy, so they only fire while it is alive.
   */
  private BroadcastReceiver animDoneReceiver = new AnimDoneReceiver(this);
  private BroadcastReceiver appUpdateReceiver = new AppUpdateReceiver(this);

  /**
   * finish() keeps the splash screen out of the back stack.
   */
  final void openMainActivity() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The receivers are registered before the scan service starts, so an early broadcast is not
    // missed.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(animDoneReceiver, new IntentFilter("com.gn.codebase.anim.done"));
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(appUpdateReceiver, new IntentFilter("com.gn.apk.appupdate"));

    TextView title = (TextView) findViewById(R.id.splash_title);
    title.setText(getString(R.string.app_name_app_manager));
    splashLogo.setImageResource(R.drawable.ic_splash);
    startService(new Intent(this, AppListScanService.class));
  }

  @Override public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(appUpdateReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(animDoneReceiver);
  }
}
