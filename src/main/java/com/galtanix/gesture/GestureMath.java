/*
 * Measures the line between two touch points.
 */
package com.galtanix.gesture;

import android.graphics.PointF;

public class GestureMath {

  // Angle, in radians, of the line from the first point to the second.
  public static float angle(PointF first, PointF second)
  {
    // atan2 gives -pi to pi; because screen y points down, a positive angle turns clockwise.
    return (float)Math.atan2(second.y - first.y, second.x - first.x);
  }

  // Length of the line from the first point to the second.
  public static float distance(PointF first, PointF second)
  {
    return (float)Math.hypot(second.x - first.x, second.y - first.y);
  }
}
