/*
 * Base splash screen that may move on only once two flags hold: the delay posted in onCreate has
 * passed, and dataLoaded has been set from outside.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.gn.codebase.R;

public abstract class SplashActivity extends AppCompatActivity {
	protected ImageView splashLogo;
	protected View splashBackground;
	protected boolean animationDone;
	public boolean dataLoaded;
	/**
	 * Static, so one handler serves every splash instance, and onDestroy clears all of its pending
	 * callbacks, not only this activity's.
	 */
	protected static Handler handler = new Handler();
	private int splashDelayMs = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spash);

		splashBackground = findViewById(R.id.splash_bg);
		splashLogo = (ImageView) findViewById(R.id.splash_logo);

		// After 1500 ms, AnimationDoneRunnable sets animationDone and broadcasts.
		handler.postDelayed(new AnimationDoneRunnable(this), splashDelayMs);
	}

	public boolean canProceed() {
		return animationDone && dataLoaded;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
