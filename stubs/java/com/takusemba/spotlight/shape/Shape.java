// Stand-in for the (customised) Spotlight library's Shape: the library is not served. One abstract
// method, as the app's LocalRoundedRectangle implements it: draw the spotlight hole at point,
// scaled by value (0..1 while it opens), with the given (clearing) paint.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    void draw(Canvas canvas, PointF point, float value, Paint paint);
}
