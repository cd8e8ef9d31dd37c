/*
 * After the splash delay, marks the animation finished and sends a local broadcast with action
 * com.gn.codebase.anim.done, so receivers can then check canProceed.
 */
package com.gn.codebase.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class AnimationDoneRunnable implements Runnable {

	final SplashActivity splash;

	AnimationDoneRunnable(SplashActivity splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		splash.animationDone = true;
		LocalBroadcastManager.getInstance(splash.getApplicationContext())
			.sendBroadcast(new Intent("com.gn.codebase.anim.done"));
	}
}
