package com.gn.codebase;

import android.app.Application;

/**
 * Application base shared by the apps built on this code base; subclasses set up their services
 * in onCreate.
 */
public class BaseApplication extends Application {
}
