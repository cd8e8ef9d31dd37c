/*
 * Base for helpers that send intents through the app's LocalBroadcastManager, which delivers only
 * inside this process.
 */
package com.gn.codebase.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BroadcastBase {

    private LocalBroadcastManager broadcastManager;

    public BroadcastBase(Context context) {
        // The manager is a per-process singleton, so each subclass instance shares one.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected void broadcast(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }
}
