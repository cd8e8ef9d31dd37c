/*
 * Opens the detail screen for a tapped uninstall-list row and passes along the row's
 * getVersionName value. The result returns to the hosting activity with the row's position as the
 * request code.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.AppDetailActivity;

class AppDetailClickListener implements View.OnClickListener {
	final UninstallListAdapter adapter;
	final UninstallListAdapter.UninstallViewHolder holder;
	final View view;

	AppDetailClickListener(UninstallListAdapter.UninstallViewHolder viewHolder,UninstallListAdapter adapter,View view) {
		this.holder = viewHolder;
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// NO_POSITION means the row was removed or not yet laid out, so the tap is ignored instead
		// of indexing the list with -1.
		if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
			final Activity activity = (Activity) view.getContext();
			Intent intent = new Intent(activity, AppDetailActivity.class);
			intent.putExtra("EXTRA_KEY_PACKAGE_ID", adapter.apps.get(holder.getAdapterPosition()).getVersionName());
			ActivityOptionsCompat options;

			// From Lollipop on, the icon and the action button become shared elements named
			// app_icon and app_uninstall. Older releases fall back to a slide animation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Pair<View, String> p1 = Pair.create(holder.icon, "app_icon");
				Pair<View, String> p2 = Pair.create(holder.actionButton, "app_uninstall");
				// Create transition animation
				options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2);
			} else {
				options = ActivityOptionsCompat.makeCustomAnimation(activity,
						R.anim.slide_right_in,
						R.anim.slide_left_out);
			}

			ActivityCompat.startActivityForResult(activity, intent,
					holder.getAdapterPosition(), options.toBundle());

		}
	}
}
