// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not rebuilt here). There is no ad
// server: loadAd never loads, so the listener hears nothing and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
