/*
 * Drives GestureImageView with hand-built touch events and checks its image matrix after each
 * gesture, then checks that TwoFingerGesture can rebuild a point from its angle and distance.
 */
package com.galtanix.gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureImageViewTest {

    /** An event with a pointer at each x, y pair; ids follow the order. */
    private static MotionEvent event(int action, float... xy) {
        // An odd trailing coordinate is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal the index, so pointer 0 stays the same finger across events.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, state, device, source and flags are all 0 and precision is 1, so only the action
        // and pointers carry data.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void assertMatrix(GestureImageView view, float... expected) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // getValues gives scaleX, skewX, transX, skewY, scaleY, transY; the fixed 0, 0, 1 row
        // demands an affine matrix.
        assertArrayEquals(new float[] {expected[0], expected[1], expected[2],
                expected[3], expected[4], expected[5], 0, 0, 1}, values, 1e-3f);
    }

    @Test
    public void fingersMoveZoomAndTurnThePicture() {
        GestureImageView view = new GestureImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 200, 200);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Fit and centre: the scale is min(200/100, 200/50) = 2, so the image is 200x100 and
        // transY = (200 - 100) / 2 = 50.
        assertMatrix(view, 2, 0, 0, 0, 2, 50);

        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 30));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 40, 30));
        // The drag of (30, 20) adds to the translation: 0 + 30 and 50 + 20.
        assertMatrix(view, 2, 0, 30, 0, 2, 70);

        // The pointer index 1 goes in the index bits, so this marks the second finger going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        view.onTouchEvent(event(secondDown, 100, 100, 120, 100));
        // Spread to twice the distance: twice the scale about the first finger.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 140, 100));
        // Scaling (2, 30, 70) by 2 about (100, 100) gives 2*30 - 100 = -40 and 2*70 - 100 = 40.
        assertMatrix(view, 4, 0, -40, 0, 4, 40);
        // Turned by 90 degrees at the same distance: turned by 90 and back to the start's scale.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 100, 120));
        // The offset from (100, 100), (-70, -30), turns 90 degrees to (30, -70), giving 130, 30.
        assertMatrix(view, 0, -2, 130, 2, 0, 30);

        view.setImageBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        // A new bitmap drops the gestures and refits: 50x100 at scale 2 leaves transX = (200 -
        // 100) / 2 = 50.
        assertMatrix(view, 2, 0, 50, 0, 2, 0);
    }

    @Test
    public void angleAndDistancePutTheSecondPointBack() {
        TwoFingerGesture gesture = new TwoFingerGesture();
        gesture.setFirstPoint(new PointF(1, 1));
        gesture.setSecondPoint(new PointF(-2, 5));
        gesture.updateAngle();
        gesture.updateDistance();
        // dx = -3 and dy = 4, so the distance is 5.
        assertEquals(5, gesture.distance, 1e-5f);
        gesture.setSecondPoint(new PointF());
        // Rebuilds the cleared second point from the first point, angle and distance.
        gesture.computeSecondPoint();
        assertEquals(-2, gesture.secondPoint.x, 1e-5f);
        assertEquals(5, gesture.secondPoint.y, 1e-5f);
    }
}
