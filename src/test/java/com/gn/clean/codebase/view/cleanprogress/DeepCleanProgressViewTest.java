/*
 * Checks DeepCleanProgressView's measuring and drawing. It measures as a square, draws only its
 * centre circle when no thickness is set, and with thickness 20 draws a ring, an arc over the same
 * circle and a centre circle in the chosen colour. Robolectric's legacy graphics mode records each
 * canvas call, so the asserts read circle and arc events with their radius, bounds and paint.
 */
package com.gn.clean.codebase.view.cleanprogress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

// Legacy graphics records the draws on every host; native graphics has no Linux Arm library.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class DeepCleanProgressViewTest {

    @Test
    public void measuresSquareAndDrawsCentreInColour() {
        DeepCleanProgressView view = new DeepCleanProgressView(RuntimeEnvironment.getApplication());
        // Exact specs of 300 by 400 still give a measured size of 300 by 300, so the view keeps
        // itself square.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
        // Layout gives the view its 300 by 300 bounds before it is drawn.
        view.layout(0, 0, 300, 300);

        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Without a thickness the ring and arc have no stroke width, so the centre is the only circle.
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
        // An alpha of 0 means the centre circle's default paint is fully transparent until
        // setCenterColor is called.
        assertEquals(0, shadowOf(canvas).getDrawnCircle(0).paint.getAlpha());

        // After setThickness the view is measured again with the same specs before the second
        // draw.
        view.setThickness(20);
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        view.setCenterColor(Color.RED);
        // The history is cleared so indexes 0 and 1 below refer only to the second draw.
        shadowOf(canvas).resetCanvasHistory();
        view.draw(canvas);
        // The ring, then the arc along it, then the centre.
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent ring = shadowOf(canvas).getDrawnCircle(0);
        // With thickness 20 the ring's radius is 120.
        assertEquals(120f, ring.radius, 0f);
        assertEquals(20f, ring.paint.getStrokeWidth(), 0f);
        ShadowCanvas.ArcPaintHistoryEvent arc = shadowOf(canvas).getDrawnArc(0);
        // The arc's oval from 30 to 270 by 20 to 260 is 240 wide and centred on (150, 140). It is
        // the bounding box of the same radius-120 circle, so the arc runs along the ring.
        assertEquals(new RectF(30, 20, 270, 260), arc.oval);
        assertEquals(20f, arc.paint.getStrokeWidth(), 0f);
        ShadowCanvas.CirclePaintHistoryEvent centre = shadowOf(canvas).getDrawnCircle(1);
        // The centre circle shares the ring's centre (150, 140) and radius 120, not the view's
        // middle (150, 150).
        assertEquals(150f, centre.centerX, 0f);
        assertEquals(140f, centre.centerY, 0f);
        assertEquals(120f, centre.radius, 0f);
        assertEquals(Color.RED, centre.paint.getColor());
    }
}
