package com.valvoto.patcher.apk.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.gn.clean.codebase.apps.AppIconLoader;
import com.gn.codebase.activity.AdActivity;
import com.gn.codebase.activity.PromotionActivity;
import com.gn.codebase.appmanager.fragment.OverviewFragment;
import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.fragment.PromotionFragment;
import com.gn.codebase.util.CipherDialog;
import com.valvoto.patcher.apk.R;

import support.automain.AutoMainBuilder;

public class MainActivity extends AdActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_container_with_static_tb);
    com.lorrabex.gate.AdGate.initAds(this);
    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Add the fragment only on first creation. After recreation the fragment manager restores
    // OverviewFragment, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.container, OverviewFragment.newInstance()).commit();
    }
  }

  @Override protected void onStop() {
    super.onStop();
    AutoMainBuilder.hideMain(this);
  }

  @Override protected String getAdUnitIdKey() {
    // The encrypted unit id is stored under this key in AppManagerApplication.
    return "KEY_APP_MANAGER_I";
  }

  @Override protected String getAdKey() {
    return "KEY_ADS_APP_MANAGER_INTERSTITIAL_TIME";
  }

  /**
   * super is not called, so back does not finish the activity here; leaving is handled by
   * showExitAds.
   */
  @Override public void onBackPressed() {
    com.lorrabex.gate.AdGate.showExitAds(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Context appContext = getApplicationContext();
    AutoMainBuilder.hideMain(appContext);
    AppIconLoader.getInstance(appContext).clearCache();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    // The promotion item keeps its numeric id 7, which onOptionsItemSelected checks.
    menu.add(Menu.NONE, 7, Menu.NONE, R.string.menu_promotion);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.menu_rate) {
      try {
        // Falls back to the web store page when no app handles market: links.
        startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + getPackageName())));
      } catch (ActivityNotFoundException exception) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
            "http://play.google.com/store/apps/details?id=" + getPackageName())));
      }
    } else if (id == 7) {
      // Promotion menu item
      String encrypted_appId = ServiceRegistry.instance.getPreferences()
          .getString("KEY_APP_MANAGER_P", null);

      // If the key was never stored, the menu item does nothing.
      if (encrypted_appId != null) {
        Intent premiumActivity = new Intent(this, PromotionActivity.class);
        // If decryption fails, the activity still opens, just without the promotion extra.
        try {
          premiumActivity.putExtra(PromotionFragment.EXTRA_KEY,
              CipherDialog.decrypt(encrypted_appId));
        } catch (Exception ignore) {
        }
        ActivityCompat.startActivity(this, premiumActivity,
            ActivityOptionsCompat.makeCustomAnimation(this, R.anim.pull_up_in, R.anim.scale_out)
                .toBundle());
      }
    }

    // Reached for every item, whether it was handled above or not.
    return super.onOptionsItemSelected(item);
  }
}
