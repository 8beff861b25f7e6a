// Stand-in for the (customised) Spotlight library's plain target: the library is not served. Built
// with new SimpleTarget.Builder().setPoint(x, y).setShape(shape).setSize(width, height).build();
// the point is the target's top-left corner (as LocalRoundedRectangle draws it).
package com.takusemba.spotlight.target;

import android.graphics.PointF;

import com.takusemba.spotlight.shape.Shape;

/**
 * getPoint hands back a copy of the stored point. contains tests a rectangle with its edges
 * included, so a point of (10, 20) with a size of 30 by 40 covers x from 10 to 40 and y from 20 to
 * 60. build throws when no shape has been set.
 */
public final class SimpleTarget implements Target {
    private final PointF point;
    private final Shape shape;
    private final float width;
    private final float height;

    private SimpleTarget(PointF point, Shape shape, float width, float height) {
        this.point = point;
        this.shape = shape;
        this.width = width;
        this.height = height;
    }

    @Override
    public PointF getPoint() {
        return new PointF(point.x, point.y);
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public boolean contains(float x, float y) {
        return x >= point.x && x <= point.x + width && y >= point.y && y <= point.y + height;
    }

    public static final class Builder {
        private float x;
        private float y;
        private Shape shape;
        private float width;
        private float height;

        public Builder setPoint(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SimpleTarget build() {
            if (shape == null) {
                throw new IllegalStateException("SimpleTarget needs a Shape");
            }
            return new SimpleTarget(new PointF(x, y), shape, width, height);
        }
    }
}
