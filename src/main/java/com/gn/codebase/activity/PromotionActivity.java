/*
 * Shows a promotion screen under a static toolbar, hosting a PromotionFragment built from the
 * intent's PromotionFragment.EXTRA_KEY string, and closes with a scale-in and pull-down animation
 * when back is pressed.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.R;
import com.gn.codebase.fragment.PromotionFragment;

public class PromotionActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_with_static_tb);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// On recreation the fragment manager restores the fragment itself, so adding it again here
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.container, PromotionFragment.newInstance(getIntent().getStringExtra(PromotionFragment.EXTRA_KEY)), "FRAGMENT_PROMOTION")
				.commit();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in, R.anim.pull_down_out);
	}
}
