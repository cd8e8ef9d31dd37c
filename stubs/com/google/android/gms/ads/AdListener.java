// Stand-in for the Google Mobile Ads SDK's AdListener (not rebuilt here): the ad events a caller
// may override. The stand-in SDK loads no ads, so none of them fires.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
