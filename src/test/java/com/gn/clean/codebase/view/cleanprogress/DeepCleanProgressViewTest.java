package com.gn.clean.codebase.view.cleanprogress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());
        view.layout(0, 0, 300, 300);
        view.setThickness(20);

        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(0, shadowOf(canvas).getDrawnCircle(0).paint.getAlpha());

        view.setCenterColor(Color.RED);
        shadowOf(canvas).resetCanvasHistory();
        view.draw(canvas);
        // Ring and arc have no stroke width yet, so the centre is the only circle.
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent centre = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(150f, centre.centerX, 0f);
        assertEquals(140f, centre.centerY, 0f);
        assertEquals(120f, centre.radius, 0f);
        assertEquals(Color.RED, centre.paint.getColor());
    }
}
