// Stand-in for the customised Spotlight library (with(View, Activity), goToTarget(int)): the
// library is not served. Light: it draws the overlay colour with the current target's shape cut out
// on the overlay view's ViewOverlay. start() calls onStarted; goToTarget(i) moves to target i (and
// starts again if it had ended); going past the last target, or a touch outside the target when
// setClosedOnTouchedOutside(true), ends it and calls onEnded.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayList;

/**
 * The fields running, current and reveal are shared with SpotDrawable.draw, which paints nothing
 * unless running is set and current is at least 0. open() adds the drawable to the view's overlay
 * and, when asked, a touch listener; end() removes both. show() restarts an animator that moves
 * reveal from 0 to 1 over duration, redrawing on each step. start() with no targets calls
 * onStarted and then onEnded at once. The touch listener returns false, so the touch still reaches
 * the views underneath.
 */
public class Spotlight {
    private static final String TAG = "SpotlightStub";
    private static final int DEFAULT_OVERLAY_COLOR = 0xCC000000;

    private final View overlay;
    private final Activity activity;
    private final SpotDrawable drawable = new SpotDrawable();
    private final ArrayList<Target> targets = new ArrayList<>();
    private int overlayColor = DEFAULT_OVERLAY_COLOR;
    private long duration = 1000L;
    private TimeInterpolator animation;
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;
    private boolean running;
    private int current = -1;
    private float reveal = 1f;
    private ValueAnimator animator;

    private Spotlight(View overlay, Activity activity) {
        this.overlay = overlay;
        this.activity = activity;
    }

    public static Spotlight with(View overlay, Activity activity) {
        return new Spotlight(overlay, activity);
    }

    /** Takes a colour resource; a value that is no resource is used as the colour itself. */
    public Spotlight setOverlayColor(int color) {
        try {
            overlayColor = activity.getResources().getColor(color, activity.getTheme());
        } catch (Resources.NotFoundException e) {
            overlayColor = color;
        }
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(ArrayList<? extends Target> targets) {
        this.targets.clear();
        this.targets.addAll(targets);
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (running) return;
        if (targets.isEmpty()) {
            Log.d(TAG, "no targets");
            open();
            end();
            return;
        }
        open();
        show(0);
    }

    public void goToTarget(int index) {
        if (index < 0) {
            Log.w(TAG, "goToTarget(" + index + ") ignored");
            return;
        }
        if (index >= targets.size()) {
            end();
            return;
        }
        if (!running) open();
        show(index);
    }

    private void open() {
        running = true;
        drawable.setBounds(0, 0, overlay.getWidth(), overlay.getHeight());
        overlay.getOverlay().add(drawable);
        if (closedOnTouchedOutside) {
            overlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && running && current >= 0
                            && !targets.get(current).contains(event.getX(), event.getY())) {
                        end();
                    }
                    return false;
                }
            });
        }
        if (listener != null) listener.onStarted();
    }

    private void show(int index) {
        current = index;
        if (animator != null) animator.cancel();
        reveal = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (animation != null) animator.setInterpolator(animation);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                reveal = (Float) a.getAnimatedValue();
                overlay.invalidate();
            }
        });
        animator.start();
        overlay.invalidate();
    }

    private void end() {
        if (!running) return;
        running = false;
        current = -1;
        if (animator != null) animator.cancel();
        overlay.getOverlay().remove(drawable);
        if (closedOnTouchedOutside) overlay.setOnTouchListener(null);
        overlay.invalidate();
        if (listener != null) listener.onEnded();
    }

    /** Overlay colour with the current target's shape cleared out of it. */
    private final class SpotDrawable extends Drawable {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        SpotDrawable() {
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        public void draw(Canvas canvas) {
            if (!running || current < 0) return;
            setBounds(0, 0, overlay.getWidth(), overlay.getHeight());
            int save = canvas.saveLayer(0, 0, overlay.getWidth(), overlay.getHeight(), null);
            canvas.drawColor(overlayColor);
            Target t = targets.get(current);
            t.getShape().draw(canvas, t.getPoint(), reveal, clear);
            canvas.restoreToCount(save);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
