/*
 * Turns touch events on a view into four swipe callbacks. onTouch hands each event to a
 * GestureDetector, whose inner listener measures each fling, picks the dominant axis and
 * direction, and calls onSwipeLeft, onSwipeRight, onSwipeTop or onSwipeBottom. Those four are
 * empty here, so a subclass overrides the ones it needs.
 */
package my.fireworks.pdfinteractive.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result tells the view whether the event was consumed; because onDown
        // returns true, the rest of the gesture keeps arriving here.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeTop() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is in pixels and velocity in pixels per second; both must be exceeded on the
         * chosen axis for a swipe to count.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent event) {
            // Claiming the down event is what lets the detector see the later events of the
            // gesture and ever report onFling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {

                // the dominant axis decides between horizontal and vertical swipes
                float diffSize = e2.getY() - e1.getY();
                // For example, a fling from (10,50) to (200,80) at velocityX 900 gives diffX 190
                // and diffSize 30, so it is horizontal; 190 and 900 both exceed 100, and diffX is
                // positive, so onSwipeRight runs. Equal distances on both axes go to the vertical
                // branch.
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffSize)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        // result becomes true only when a swipe callback ran, so a short or slow
                        // fling returns false.
                        result = true;
                    }

                } else {
                        if (Math.abs(diffSize) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffSize > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                        result = true;
                    }
                }

            } catch (Exception exception) {
                // Any exception, including one thrown by an overridden swipe callback, is printed
                // and the fling is reported as not handled.
                exception.printStackTrace();
            }
            return result;
        }
    }
}
