/*
 * Shows the interstitial as soon as it loads, then sets the activity's adShown flag and stores the
 * current time in milliseconds under the subclass's ad key.
 */
package com.gn.codebase.activity;

import com.gn.codebase.base.ServiceRegistry;
import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
	final AdActivity adActivity;

	AdLoadListener(AdActivity adActivity) {
		this.adActivity = adActivity;
	}

	@Override
	public void onAdLoaded() {
		AdActivity.getInterstitial(adActivity).show();
		adActivity.adShown = true;
		ServiceRegistry.instance.getPreferences().putLong(adActivity.getAdKey(), System.currentTimeMillis());
	}
}
