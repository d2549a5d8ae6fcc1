/*
 * Draws three dots in a row whose sizes pulse in a staggered wave. createAnimators builds one
 * endless animator per dot; each animator writes that dot's current scale into the shared scales
 * array and asks for a redraw. draw then reads the array to size each circle.
 */
package com.torvonex.app.CustomProgressBar.dots;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torvonex.app.CustomProgressBar.BaseProgressBar;

import java.util.ArrayList;

public class DotsProgressBar extends BaseProgressBar {

    /**
     * Holds one scale factor per dot, indexed 0 to 2 from left to right. Every dot stays at full
     * size until its animator first updates.
     */
    private float[] scales = new float[]{1,1,1};

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // A start delay applies only before an animator's first run. The 120 ms offsets therefore
        // persist across repeats, and each dot keeps lagging its left neighbour by that much.
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Each cycle shrinks a dot to 30% and brings it back to full size within the 750 ms
            // duration.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius is computed in integer division before it becomes a float. For a 100 by 40
        // view: (40 - 8) / 6 = 5, the start x is 50 - 14 = 36, and the dots sit at 36, 50 and 64.
        // The middle dot is centred, with 4 px gaps between dots.
        float radius = (Math.min(getWidth(), getHeight()) - 8)/6;
        float x = getWidth()/2 - (radius * 2 + 4);
        float y = getHeight()/2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + 4 * i;
            canvas.translate(translateX, y);
            // Scaling after the translate shrinks each circle about its own centre rather than
            // about the view's corner.
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

}
