package com.gn.codebase.ui.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Applies every list change at once, with no animation time.
 */
public class InstantItemAnimator extends DefaultItemAnimator {

	public InstantItemAnimator() {
		setAddDuration(0);
		setRemoveDuration(0);
		setMoveDuration(0);
		setChangeDuration(0);
	}
}
