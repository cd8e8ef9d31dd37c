package com.gn.codebase.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that the screens update as their figures change.
 */
public class UpdateTextView extends TextView {

	public UpdateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
