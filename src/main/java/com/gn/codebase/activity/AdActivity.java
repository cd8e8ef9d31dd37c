package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gn.codebase.base.ServiceRegistry;
import com.gn.codebase.util.CipherDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public abstract class AdActivity extends AppCompatActivity {
	private InterstitialAd interstitialAd;

	boolean adShown;

	protected abstract String getAdUnitIdKey();

	protected abstract String getAdKey();

	/**
	 * The unit id is stored encrypted under the subclass's preference key. When it can't be read,
	 * the interstitial is requested without one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interstitialAd = new InterstitialAd(this);
		try {
			interstitialAd.setAdUnitId(CipherDialog.decrypt(ServiceRegistry.instance.getPreferences().getString(getAdUnitIdKey(), null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		interstitialAd.setAdListener(new AdLoadListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Package-level accessor so listeners in this package can reach the private interstitial.
	 */
	static InterstitialAd getInterstitial(AdActivity adActivity) {
		return adActivity.interstitialAd;
	}
}
