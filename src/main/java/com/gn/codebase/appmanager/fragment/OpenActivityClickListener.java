/*
 * Click handler that opens a fixed intent from the fragment's activity, using a slide-in and
 * scale-out transition.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.gn.codebase.appmanager.R;

class OpenActivityClickListener implements View.OnClickListener {
    final OverviewFragment fragment;
    final Intent intent;

    OpenActivityClickListener(OverviewFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        // The custom animation is applied through compat options, so the same call works across
        // platform versions.
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeCustomAnimation(fragment.getActivity(),
                        R.anim.slide_right_in, R.anim.scale_out);

        ActivityCompat.startActivity(fragment.getActivity(), intent, options.toBundle());
    }
}
