/*
 * Shows a bitmap through an image matrix that touches rewrite. fit sets the matrix when the bitmap
 * or the view size changes. At every finger down or up, begin records the matrix and up to two
 * finger points, and each move rebuilds the matrix from that record, so changes never pile up
 * between moves.
 */
package com.galtanix.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that one finger moves and two fingers zoom and turn. A new bitmap starts fitted to
 * the view.
 */
public class GestureImageView extends ImageView {
  private final Matrix matrix = new Matrix();
  // The matrix and the fingers when the fingers last went down or up.
  private final Matrix startMatrix = new Matrix();
  private final TwoFingerGesture start = new TwoFingerGesture();
  private final TwoFingerGesture current = new TwoFingerGesture();
  /**
   * How many fingers begin recorded, 0 to 2; two fingers turn on zoom and turn.
   */
  private int fingers;

  public GestureImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setScaleType(ScaleType.MATRIX);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap)
  {
    super.setImageBitmap(bitmap);
    fit();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    fit();
  }

  // Scales the picture to fit the view and centres it.
  private void fit()
  {
    Drawable drawable = getDrawable();
    // A cleared picture leaves a drawable with no size.
    if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0
        || getHeight() == 0) return;
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    // A 200x100 bitmap in a 720x1000 view gives scale min(3.6, 10) = 3.6, so it becomes 720x360
    // and is moved down by 320 to centre it.
    float scale = Math.min(getWidth() / (float)width, getHeight() / (float)height);
    matrix.setScale(scale, scale);
    matrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
    setImageMatrix(matrix);
  }

  // Starts over from the fingers that stay down, leaving out the one at index lifted.
  private void begin(MotionEvent event, int lifted)
  {
    startMatrix.set(matrix);
    fingers = 0;
    for (int i = 0; i < event.getPointerCount() && fingers < 2; i++) {
      // On a finger lift the event still lists that finger, so it is skipped here.
      if (i == lifted) continue;
      PointF point = new PointF(event.getX(i), event.getY(i));
      if (fingers++ == 0) start.setFirstPoint(point);
      else start.setSecondPoint(point);
    }
    start.updateAngle();
    start.updateDistance();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        begin(event, -1);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        begin(event, event.getActionIndex());
        break;
      case MotionEvent.ACTION_MOVE:
        matrix.set(startMatrix);
        PointF from = start.firstPoint;
        // A zero start distance would divide by zero, so two fingers at one point fall back to a
        // drag.
        if (fingers > 1 && event.getPointerCount() > 1 && start.distance > 0) {
          current.setPointsFromEvent(event);
          current.updateAngle();
          current.updateDistance();
          float scale = current.distance / start.distance;
          // Turns and zooms about the first finger's start point, then moves that point to where
          // the first finger is now; fingers 100 px apart that are now 200 apart give scale 2.
          matrix.postRotate((float)Math.toDegrees(current.angle - start.angle), from.x, from.y);
          matrix.postScale(scale, scale, from.x, from.y);
          matrix.postTranslate(current.firstPoint.x - from.x, current.firstPoint.y - from.y);
        } else {
          matrix.postTranslate(event.getX() - from.x, event.getY() - from.y);
        }
        setImageMatrix(matrix);
        break;
    }
    // Returning true for every event keeps the following moves and lifts coming to this view.
    return true;
  }
}
