// Stand-in for the (customised) Spotlight library's target type: the library is not served. A
// target is a point, a Shape drawn there, and the area (for touches) it covers.
package com.takusemba.spotlight.target;

import android.graphics.PointF;

import com.takusemba.spotlight.shape.Shape;

public interface Target {
    PointF getPoint();

    Shape getShape();

    /** Whether a touch at (x, y), in the overlay's coordinates, falls on the target. */
    boolean contains(float x, float y);
}
