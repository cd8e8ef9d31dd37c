package com.gn.codebase.ui.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Rows fade in when added and fade out when removed, over the durations the list sets.
 */
public class FadeItemAnimator extends DefaultItemAnimator {
}
