package com.gn.codebase.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress: a quarter arc that turns once a second while the wheel is shown.
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 4 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(0xFF3F51B5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = paint.getStrokeWidth();
		float side = Math.min(getWidth(), getHeight()) - 2 * inset;
		bounds.set((getWidth() - side) / 2, (getHeight() - side) / 2,
				(getWidth() + side) / 2, (getHeight() + side) / 2);
		canvas.drawArc(bounds, SystemClock.uptimeMillis() % 1000 * 0.36f, 90, false, paint);
		// Drawing is asked for only while the wheel is drawn, so a hidden wheel stops turning.
		postInvalidateDelayed(16);
	}
}
