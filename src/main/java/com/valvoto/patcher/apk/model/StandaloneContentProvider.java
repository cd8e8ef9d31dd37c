package com.valvoto.patcher.apk.model;

import com.gn.clean.codebase.model.AppProvider;

public class StandaloneContentProvider extends AppProvider {

  @Override public boolean onCreate() {
    super.onCreate();
    // Added after super.onCreate(). Code 1 matches the whole app_info table; code 2 matches one
    // row by numeric id.
    uriMatcher.addURI("com.valvoto.patcher.apk.standalone.provider", "app_info", 1);
    uriMatcher.addURI("com.valvoto.patcher.apk.standalone.provider", "app_info/#", 2);
    return true;
  }
}
