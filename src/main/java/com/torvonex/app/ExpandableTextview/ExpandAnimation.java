/*
 * Animates a TextView's height over 400 ms, from the height it has when the animation is built to
 * a given target. Each frame sets both the view's max height and its layout height, then requests
 * a new layout.
 */
package com.torvonex.app.ExpandableTextview;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

class ExpandAnimation extends Animation {

    private final int heightDelta;
    private final int startHeight;
    private final TextView textView;

    public ExpandAnimation(TextView textView, int maxHeight) {
        this.textView = textView;
        startHeight = textView.getHeight();
        // This is negative when the target is below the current height, so the same class also
        // shrinks the view.
        heightDelta = maxHeight - startHeight;
        setDuration(400);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // For example, a start of 100, a target of 300 and an interpolated time of 0.5 give 100 +
        // 200 * 0.5 = 200.
        int newHeight = (int) (startHeight + heightDelta * interpolatedTime);
        textView.setMaxHeight(newHeight);
        textView.getLayoutParams().height = newHeight;
        textView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
