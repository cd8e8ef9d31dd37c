package com.gn.clean.codebase.view.cleanprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a shadowed ring, a sweep arc and a filled centre, all fitted into one square
 * of side diameter.
 */
public class DeepCleanProgressView
        extends View
{
    private ValueAnimator progressAnimator;
    private ValueAnimator pulseAnimator;
    private Paint arcPaint;
    private Paint ringPaint;
    private Paint centerPaint;
    private RectF arcBounds;
    private float progress;
    private float maxProgress;
    private float thickness;
    private float currentValue;
    private float shadowOffset;
    private float startAngle;
    /**
     * Side of the square content area, set in onMeasure before the first draw.
     */
    private int diameter = 0;

    public DeepCleanProgressView(Context context)
    {
        super(context);
        init();
    }

    public DeepCleanProgressView(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DeepCleanProgressView(Context context,
            AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init()
    {
        progress = 0;
        maxProgress = 100;
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths start at 0, and onDraw skips the ring and arc until setThickness gives
        // them a positive width.
        arcPaint.setStrokeWidth(0);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(0);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        // Ring shadow falls 10 px down with a 10 px blur; the 20 px bottom padding leaves room for
        // it.
        ringPaint.setShadowLayer(10, 0, 10,
        0x44000000);
        // A software layer, since hardware layers before API 28 draw no shadow layer on shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE,
                ringPaint);
        setPadding(10,
                0,
                10,
                20);
        centerPaint =
                new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        // Centre is invisible until setCenterColor, since Paint.setColor replaces the alpha as
        // well.
        centerPaint.setAlpha(0);
    }

    @Override protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Calculate the actual height and width by discounting padding
        //This will be used to decide the size of the View
        int widthPadding = getPaddingLeft() + getPaddingRight();
        int heightPadding = getPaddingTop() + getPaddingBottom();
        int width = getMeasuredWidth() - widthPadding;
        int height = getMeasuredHeight() - heightPadding;
        // Largest square inside the padding, e.g. measured 300x400 with padding 10/0/10/20 gives
        // 280x380, so diameter 280 and final size 300x300.
        diameter = (width < height) ? width : height;
        //diameter of the view is fit into a square so only one value is picked - size of the sides
        //Setting Measured Dimension takes padding into account
        setMeasuredDimension(diameter + widthPadding,
                diameter + heightPadding);
        // The arc runs along the ring, on the same centre and radius.
        float radius = (diameter / 2) - thickness + (shadowOffset / 2);
        arcBounds = new RectF(diameter / 2 + getPaddingLeft() - radius, diameter / 2 - radius,
                diameter / 2 + getPaddingLeft() + radius, diameter / 2 + radius);
    }

    @Override protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Centre y omits top padding, which init sets to 0. Ring radius example: diameter 280,
        // thickness 20, shadowOffset 10 gives 140 - 20 + 5 = 125.
        if(ringPaint.getStrokeWidth() > 0)
            canvas.drawCircle(diameter / 2 + getPaddingLeft(),
                    diameter / 2,
                    (diameter / 2) - thickness +
                            (shadowOffset / 2),
                    ringPaint); // Draws the ring
        float angle;
        // Edit mode sweeps by progress, runtime by currentValue; 25 of a maxProgress of 100 gives
        // a 90 degree arc.
        if(isInEditMode())
        {
            angle = 360 * progress / maxProgress;
        }
        else
        {
            angle = 360 * currentValue / maxProgress;
        }

        // The arc is skipped until onMeasure has set arcBounds.
        if(arcBounds != null && arcPaint.getStrokeWidth() > 0)
            canvas.drawArc(arcBounds, startAngle, angle, false, arcPaint); // Draws the arc
        canvas.drawCircle(diameter / 2 + getPaddingLeft(),
                diameter / 2,
                (diameter / 2) - thickness,
                centerPaint); // Draws the inner circle
    }

    public float getThickness()
    {
        return thickness;
    }

    public void setThickness(float thickness)
    {
        this.thickness = thickness;
        arcPaint.setStrokeWidth(thickness);
        ringPaint.setStrokeWidth(thickness);
        // onMeasure fits the arc's bounds to the new thickness.
        requestLayout();
    }

    public void setCircularColour(int color)
    {
        this.arcPaint.setColor(color);
    }

    public void setRingColour(int color)
    {
        this.ringPaint.setColor(color);
    }

    public void setCenterColor(int color)
    {
        this.centerPaint.setColor(color);
    }

    @Override public void clearAnimation()
    {
        super.clearAnimation();
        // Either animator may be null; both are stopped along with the view's own animation.
        if(progressAnimator != null)
            progressAnimator.cancel();
        if(pulseAnimator != null)
            pulseAnimator.cancel();
    }
}
