package com.gn.codebase.customview.decoration;

import android.content.Context;

/**
 * A divider between rows, in the theme's list divider; orientation is that of the list
 * (1: vertical).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
