/*
 * Ad listener whose onAdLoaded does nothing, so a loaded ad is not shown.
 */
package com.gn.codebase.activity;

import com.google.android.gms.ads.AdListener;

class SilentAdListener extends AdListener {
	final AdActivity activity;

	SilentAdListener(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
	}
}
