/*
 * Base activity with a static toolbar that shows an up arrow, which acts like the back button;
 * AutoMainBuilder.hideMain is called on both stop and destroy.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.R;

import support.automain.AutoMainBuilder;

public class ToolbarActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container_with_static_tb);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AutoMainBuilder.hideMain(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the id the action bar gives the up arrow; returning true marks the
		// tap handled, and other items fall through to the default handling.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AutoMainBuilder.hideMain(this);
	}
}
