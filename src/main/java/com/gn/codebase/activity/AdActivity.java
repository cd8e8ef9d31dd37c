package com.gn.codebase.activity;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

public abstract class AdActivity extends AppCompatActivity {
	private InterstitialAd interstitialAd;

	boolean adShown;

	protected abstract String getAdUnitId();

	protected abstract String getAdKey();

	/**
	 * Package-level accessor so listeners in this package can reach the private interstitial.
	 */
	static InterstitialAd getInterstitial(AdActivity adActivity) {
		return adActivity.interstitialAd;
	}
}
