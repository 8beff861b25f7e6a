/*
 * Draws a rounded rectangle for the Spotlight library's Shape interface, with its top-left corner
 * at the given point rather than centred on it.
 */
package my.fireworks.pdfinteractive.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.takusemba.spotlight.shape.Shape;

public class LocalRoundedRectangle implements Shape {

    private float height;
    private float width;
    private float radius;

    public LocalRoundedRectangle(float height, float width, float radius) {
        this.height = height;
        this.width = width;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float v, Paint paint) {
        // The factor v scales both sides while the corner radius stays fixed; e.g. width 200,
        // height 100 and v 0.5 give a 100 by 50 rectangle.
        float newWidth = width * v;
        float newHeight = height * v;
        float left = point.x;
        float top = point.y;
        float right = point.x + newWidth;
        float bottom = point.y + newHeight;
        RectF rect = new RectF(left, top, right, bottom);

        canvas.drawRoundRect(rect, radius, radius, paint);
    }

}
