/*
 * Draws a horizontal progress bar as three parts from left to right: a thicker coloured line up to
 * progress/max, the whole-number percentage just after it, then a thinner grey line for the rest.
 * setMax and setProgress store a value only when it is in range, then request a redraw. onMeasure
 * makes the height one line of text plus vertical padding. onDraw derives every position from
 * progress, max and the measured text width.
 */
package com.gn.file.codebase.view.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with its percentage written after the reached part.
 */
public class NumberProgressBar extends View {

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int max = 100;
	private int progress;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths are in dp scaled by density, while the text size uses scaledDensity so it
		// also follows the user's font scale setting.
		float density = getResources().getDisplayMetrics().density;
		reachedPaint.setColor(0xFF3F51B5);
		reachedPaint.setStrokeWidth(3 * density);
		unreachedPaint.setColor(0xFFCCCCCC);
		unreachedPaint.setStrokeWidth(2 * density);
		textPaint.setColor(0xFF3F51B5);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		// A zero or negative max is dropped, which keeps the divisions by max in onDraw from
		// dividing by zero.
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	/**
	 * Values beyond max are ignored.
	 */
	public void setProgress(int progress) {
		if (progress >= 0 && progress <= max) {
			this.progress = progress;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is the text's ascent-to-descent span plus padding; resolveSize lets an
		// exact or at-most height spec from the parent override it.
		int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer arithmetic truncates the percentage: progress 33 of max 200 gives 3300 / 200 =
		// 16, so the text is "16%".
		String text = progress * 100 / max + "%";
		float textWidth = textPaint.measureText(text);
		// The gap is half the average character width: "16%" measuring 30 px gives 30 / 3 / 2 = 5
		// px on each side of the text.
		float gap = textWidth / text.length() / 2;
		float left = getPaddingLeft();
		// The bar's length leaves room for the text and both gaps, so at full progress the
		// percentage still ends at the right padding.
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
		// With left padding 10, width 200, progress 50 and max 100, the reached line ends at 10 +
		// 200 * 50 / 100 = 110.
		float reachedEnd = left + width * progress / max;
		float centre = getHeight() / 2f;
		// At zero progress no reached line is drawn, so the text starts right at the left padding.
		if (progress > 0) {
			canvas.drawLine(left, centre, reachedEnd, centre, reachedPaint);
		}
		// Subtracting half of (descent + ascent) from the centre moves the baseline so the glyphs
		// sit vertically centred on the bar.
		canvas.drawText(text, reachedEnd + gap,
				centre - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		// The grey line starts after the text and its two gaps and ends at left + width +
		// textWidth + 2 * gap, which is the right content edge.
		canvas.drawLine(reachedEnd + textWidth + 2 * gap, centre, left + width + textWidth + 2 * gap,
				centre, unreachedPaint);
	}
}
