/*
 * Keeps two touch points plus an angle and distance between them, filled from a MotionEvent's
 * first two pointers or copied in. updateAngle and updateDistance derive the polar values, and
 * computeSecondPoint rebuilds the second point from them.
 */
package com.galtanix.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TwoFingerGesture {
  public float angle;
  public float distance;
  public final PointF firstPoint = new PointF();
  public final PointF secondPoint = new PointF();
  
  // Places the second point at the current angle and distance from the first point.
  public void computeSecondPoint()
  {
    // Angle is taken in radians here; for example, angle 0 and distance 10 put the second point 10
    // units right of the first.
    secondPoint.x = this.firstPoint.x + (float)Math.cos(this.angle) * this.distance;
    secondPoint.y = this.firstPoint.y + (float)Math.sin(this.angle) * this.distance;
  }
  
  public void setFirstPoint(PointF point)
  {
    // Copies coordinates into the final field instead of keeping the caller's object.
    firstPoint.x = point.x;
    firstPoint.y = point.y;
  }
  
  public void setPointsFromEvent(MotionEvent event)
  {
    // Reads pointer indices 0 and 1, so the event must carry at least two pointers.
    firstPoint.x = event.getX(0);
    firstPoint.y = event.getY(0);
    secondPoint.x = event.getX(1);
    secondPoint.y = event.getY(1);
  }
  
  public void setSecondPoint(PointF point)
  {
    secondPoint.x = point.x;
    secondPoint.y = point.y;
  }
  
  public void updateAngle()
  {
    // Angle and distance go stale whenever a point changes, until these update methods are called
    // again.
    this.angle = GestureMath.angle(this.firstPoint, this.secondPoint);
  }
  
  public void updateDistance()
  {
    this.distance = GestureMath.distance(this.firstPoint, this.secondPoint);
  }
}
