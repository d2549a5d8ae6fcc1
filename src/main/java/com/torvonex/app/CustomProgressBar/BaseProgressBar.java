/*
 * Keeps one shared Paint and a lazily built list of animators: start() creates the animators on
 * first use, attaches each listener registered for them and starts them all, while stop() strips
 * every listener and ends them. The base class invalidates only once, on start, so animator ticks
 * reach the drawing only through the update listeners registered with addUpdateListener. Alpha and
 * colour filter go to the shared Paint, which is handed to the subclass's draw(Canvas, Paint) on
 * every frame.
 */
package com.torvonex.app.CustomProgressBar;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An animated progress drawable: a subclass draws one frame with draw(Canvas, Paint) and supplies
 * the ValueAnimators that drive it. Being Animatable, it runs as a ProgressBar's indeterminate
 * drawable (setIndeterminateDrawable) or wherever start() is called.
 */
public abstract class BaseProgressBar extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    /**
     * Null until the first start(); isRunning() and stop() both treat null as never started.
     */
    private ArrayList<ValueAnimator> animators;

    public BaseProgressBar() {
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract ArrayList<ValueAnimator> createAnimators();

    public abstract void draw(Canvas canvas, Paint paint);

    /** The listener is attached when the animators start and detached when they stop. */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        // Keyed by animator instance, so the key must be one of the objects in the list
        // createAnimators returns, or the listener is never attached; registering twice for one
        // animator keeps only the later listener.
        updateListeners.put(animator, listener);
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    @Override
    public void start() {
        if (animators == null) {
            // Built once and reused, so a later start() after stop() restarts the same animator
            // objects.
            animators = createAnimators();
        }
        // One started animator is enough to count as running, so a second start() neither restarts
        // animators nor attaches listeners twice.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // The map keeps its entries after stop(), so each start re-attaches the listeners that
            // stop() removed.
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                // Every update listener is removed before end(), so the jump to the end value does
                // not reach them.
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent regardless of the Paint's alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
