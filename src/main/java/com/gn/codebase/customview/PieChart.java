package com.gn.codebase.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of percentages that add up to 100, drawn clockwise from the top. Only the first angle
 * degrees are drawn, so a refresh can sweep the whole pie in from 0.
 */
public class PieChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float[] values = new float[0];
	private int[] colors = new int[0];
	private float angle;
	private ValueAnimator animator;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * values[i] is drawn in colors[i]; both arrays must have the same length.
	 */
	public void setData(float[] values, int[] colors) {
		this.values = values;
		this.colors = colors;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	/**
	 * Shows the whole pie at once.
	 */
	public void refresh() {
		clearAnimation();
		setAngle(360);
	}

	/**
	 * Sweeps the pie in from the current angle to full over duration milliseconds.
	 */
	public void refresh(int duration) {
		clearAnimation();
		animator = ValueAnimator.ofFloat(angle, 360);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAngle((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + side, getPaddingTop() + side);
		float start = 0;
		for (int i = 0; i < values.length && start < angle; i++) {
			float sweep = Math.min(values[i] * 3.6f, angle - start);
			paint.setColor(colors[i]);
			canvas.drawArc(bounds, start - 90, sweep, true, paint);
			start += sweep;
		}
	}
}
