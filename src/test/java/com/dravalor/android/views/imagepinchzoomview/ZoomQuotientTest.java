/*
 * Checks the pinch-zoom view's arithmetic for a 200 by 100 image in a 100 by 100 view. The first
 * test measures, lays out and draws an ImagePinchZoomView. It then reads the aspect quotient and
 * the source and destination rectangles the draw produced. The second test drives BasicZoomControl
 * and ZoomState directly. It checks the zoom per axis, how far the pan may go, and that each
 * change notifies the state's observers once.
 */
package com.dravalor.android.views.imagepinchzoomview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.dravalor.android.views.imagepinchzoomview.ZoomControl.AspectQuotient;
import com.dravalor.android.views.imagepinchzoomview.ZoomControl.BasicZoomControl;
import com.dravalor.android.views.imagepinchzoomview.ZoomControl.ZoomState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The aspect quotient behind pinch zoom: a 2:1 image in a square view.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomQuotientTest {

    @Test
    public void unzoomedImageIsFittedIntoTheView() {
        // The view computes its rectangles during draw, so it must be measured and laid out first,
        // or the view size would be zero.
        final ImagePinchZoomView view = new ImagePinchZoomView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        // The quotient is the content's aspect divided by the view's: (200/100) / (100/100) = 2.
        assertEquals(2f, view.getAspectQuotient().get(), 0f);
        // full width, letter-boxed height
        assertEquals(new Rect(0, 25, 100, 75), view._rectDst);
        // Unzoomed, the whole bitmap is the source.
        assertEquals(new Rect(0, 0, 200, 100), view._rectSrc);
    }

    @Test
    public void zoomFillsTheHeightAndLimitsThePan() {
        final AspectQuotient quotient = new AspectQuotient();
        final BasicZoomControl control = new BasicZoomControl();
        control.setAspectQuotient(quotient);
        // The state is reset after the quotient is attached, so that getZoomState returns a state
        // for this control.
        control.resetZoomState();
        // The arguments are the view's width and height, then the content's, giving
        // (200/100)/(100/100) = 2, as in the first test.
        quotient.updateAspectQuotient(100, 100, 200, 100);
        final ZoomState state = control.getZoomState();
        final int[] notified = new int[1];
        // The observer counts the notifications, so the test can check that each zoom or pan
        // notifies exactly once.
        state.addObserver((observable, data) -> notified[0]++);

        // Zooming by 2 about the centre point (0.5, 0.5).
        control.zoom(2f, 0.5f, 0.5f);
        assertEquals(1, notified[0]);
        // With a quotient of 2, a zoom of 2 gives 2 across and 1 down, so the image fills the
        // view's height.
        assertEquals(2f, state.getZoomX(quotient.get()), 0f);
        assertEquals(1f, state.getZoomY(quotient.get()), 0f);

        // half of the width is visible: the centre may move by a quarter; the height is all shown
        control.pan(1f, 1f);
        // The pan starts at the centre, 0.5. A width zoom of 2 shows 0.5 of the width, so the
        // centre stays within 0.25 to 0.75, and the step of 1 is cut to 0.75.
        assertEquals(0.75f, state.getPanX(), 1e-6f);
        assertEquals(0.5f, state.getPanY(), 1e-6f);
        assertEquals(2, notified[0]);
    }
}
