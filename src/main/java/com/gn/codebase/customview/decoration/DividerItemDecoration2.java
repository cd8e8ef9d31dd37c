package com.gn.codebase.customview.decoration;

import android.content.Context;

/**
 * Dividers for a vertical list.
 */
public class DividerItemDecoration2 extends DividerItemDecoration {

	public DividerItemDecoration2(Context context) {
		super(context, VERTICAL);
	}
}
