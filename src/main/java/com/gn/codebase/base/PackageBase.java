/*
 * Broadcast helper base that adds a PackageManager field for subclasses, left null by this
 * constructor.
 */
package com.gn.codebase.base;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PackageBase extends BroadcastBase {

    protected PackageManager packageManager;

    public PackageBase(Context context) {
        super(context);
    }
}
