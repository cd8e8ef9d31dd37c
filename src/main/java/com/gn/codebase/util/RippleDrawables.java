/*
 * Reads the theme's primary colours and builds a button background. On Lollipop and later it loads
 * a drawable resource. Earlier versions get a StateListDrawable of rounded, inset rectangles: dark
 * primary when pressed, primary otherwise.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.gn.codebase.R;

public class RippleDrawables {
	
	private static final int[]	actionBarSizeAttr 			= new int[] { R.attr.actionBarSize };

	public static int getPrimaryColor(Context context){
		// outValue is never filled, so its data field, 0, is the style resource id passed. If the
		// attribute yields no colour, getColor returns the 0 default, which is fully transparent.
		// The array is recycled because TypedArrays are pooled.
		TypedValue outValue = new TypedValue();
		TypedArray array = context.obtainStyledAttributes(outValue.data, new int[] { R.attr.colorPrimary });
		int colorAttr = array.getColor(0, 0);
		array.recycle();
		return colorAttr;
	}
	
	public static int getPrimaryDarkColor(Context context){
		TypedValue outValue = new TypedValue();
		TypedArray array = context.obtainStyledAttributes(outValue.data, new int[] { R.attr.colorPrimaryDark });
		int colorAttr = array.getColor(0, 0);
		array.recycle();
		return colorAttr;
	}
	
	public static Drawable createButtonBackground(Context context) {
		Drawable buttonBackground;
	    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
	        // Pressed state for the button within a StateListDrawable.
	        StateListDrawable bg = new StateListDrawable();
	        buttonBackground = bg;
	        Drawable pressed = createInsetBackground(context, getPrimaryDarkColor(context));
	        // StateListDrawable uses the first state set that matches, so the pressed entry must
	        // be added before the empty set, which matches every state.
	        bg.addState(new int[] {android.R.attr.state_pressed}, pressed);
	        Drawable normal = createInsetBackground(context, getPrimaryColor(context));
	        bg.addState(new int[] {}, normal);
	    }
	    else {
	    	buttonBackground = ContextCompat.getDrawable(context,R.drawable.button_ripple_bg);
	    }
	     
	    return buttonBackground;
	}

	/**
	 * Builds a rounded rectangle in the given colour. The single-value InsetDrawable constructor
	 * applies the horizontal inset dimension to all four edges, not just left and right.
	 */
	private static Drawable createInsetBackground(Context context, int color) {
	    GradientDrawable gd = new GradientDrawable ();
	    gd.setShape(GradientDrawable.RECTANGLE);
	    gd.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.abc_control_corner_material));
	    gd.setColor(color);
	 
	    int insetHorizontal = context.getResources().getDimensionPixelSize(R.dimen.abc_button_inset_horizontal_material);
	    return new InsetDrawable(gd, insetHorizontal);
	}
}
