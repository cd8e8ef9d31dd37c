/*
 * Process-wide registry of shared services keyed by string, reached through the static instance.
 * init must run before any use of instance, which stays null until then.
 */
package com.gn.codebase.base;

import android.content.Context;

import java.util.HashMap;

public class ServiceRegistry {

    private HashMap<String, Object> services;

    public static void init(Context appContext) {
        // Calling init again replaces the whole registry, including a fresh empty StringStore.
        instance = new ServiceRegistry(appContext);

    }


    private ServiceRegistry(Context appContext) {
        services = new HashMap<>();

        // ThreadEnforcer.ANY lets events be posted and registered from any thread, not just the
        // main one.
        services.put("MSG_BUS", new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY));
        services.put("DB_URI", new StringStore());
        services.put("SHARED_PRE", new Preferences(appContext));
    }

    public StringStore getStringStore() {
        return (StringStore) services.get("DB_URI");
    }

    public Preferences getPreferences() {
        return (Preferences) services.get("SHARED_PRE");
    }


    public static ServiceRegistry instance;
}
