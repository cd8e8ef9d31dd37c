package com.gn.codebase.base;

import android.content.Context;
import android.view.ViewGroup;

import com.gn.codebase.util.CipherDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ContextSingleton {
    private ContextSingleton(Context context) {

    }

    public static ContextSingleton instance;

    /**
     * The context is ignored. The first call creates the one instance; synchronization makes
     * concurrent callers share it.
     */
    public synchronized static ContextSingleton getInstance(Context context) {

        if (instance == null) {

            instance = new ContextSingleton(context);
        }
        return instance;
    }

    /**
     * Adds a banner to the end of parent and loads it. The unit id is stored encrypted under
     * unitIdKey; when it can't be read, the banner stays in place without one.
     */
    public AdView loadBanner(ViewGroup parent, String unitIdKey) {
        AdView banner = new AdView(parent.getContext());
        banner.setAdSize(AdSize.BANNER);
        try {
            banner.setAdUnitId(CipherDialog.decrypt(ServiceRegistry.instance.getPreferences().getString(unitIdKey, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        parent.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
        return banner;
    }
}
