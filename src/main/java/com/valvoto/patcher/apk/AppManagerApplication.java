package com.valvoto.patcher.apk;

import com.gn.codebase.BaseApplication;
import com.gn.codebase.base.ServiceRegistry;
import com.squareup.leakcanary.LeakCanary;

public class AppManagerApplication extends BaseApplication {

  @Override public void onCreate() {
    super.onCreate();
    // The lines below read ServiceRegistry.instance, so init has to run first.
    ServiceRegistry.init(getApplicationContext());
    // This URI must match the authority and "app_info" path registered in
    // StandaloneContentProvider.
    ServiceRegistry.instance.getStringStore()
        .putString("CONTENT_URI_KEY_APP",
            "content://com.valvoto.patcher.apk.standalone.provider/app_info");
    // The values are stored encrypted; MainActivity decrypts the "P" entry with CipherDialog.
    ServiceRegistry.instance.getPreferences()
        .putString("KEY_APP_MANAGER_P", "UqOZNJvRybratiSj7TV5HJXbsgyeTSqKQaqququJyDa5d4H+b6ltOz5QChc57RWf");
    ServiceRegistry.instance.getPreferences()
        .putString("KEY_APP_MANAGER_I", "UqOZNJvRybratiSj7TV5HG+aLrIFQztoNB9+lClkQVYnzY2/HMvenWwjV29jV2YW");
    ServiceRegistry.instance.getPreferences()
        .putString("KEY_APP_MANAGER_B", "UqOZNJvRybratiSj7TV5HDYCQoG4z5+HcGfz0JoGAsgjZyNCt9u5tu4Ai6aH8YUN");
    LeakCanary.install(this);
  }
}
