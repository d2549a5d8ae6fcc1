/*
 * Fixes the collapsed line limit at construction and keeps a boolean state. Every layout pass
 * re-reports overflow to the listener, and toggle() flips the state, measures the height the new
 * state needs, hands it to ExpandAnimation and restores the matching line limit when the animation
 * ends.
 */
package com.torvonex.app.ExpandableTextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.torvonex.app.CustomControls.CustomTextView;

/**
 * A text view that shows at most its android:maxLines (3 if unset) until expanded. It tells its
 * ExpandListener (an ExpandableTextViewToggle) whether the text overflows, so the toggle shows
 * only then, and which state it is in; toggle() animates between the two heights.
 */
public class ExpandableTextView extends CustomTextView {

    public interface ExpandListener {
        void setToggleVisible(boolean visible);

        void setExpandedState(boolean expanded);
    }

    private final int collapsedLines;
    private boolean expanded;
    private ExpandListener listener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maxLines = getMaxLines();
        // getMaxLines gives Integer.MAX_VALUE when no limit is set and -1 when the height is
        // limited in pixels, so both fall back to 3; android:maxLines="5" gives 5.
        collapsedLines = maxLines > 0 && maxLines < Integer.MAX_VALUE ? maxLines : 3;
        setMaxLines(collapsedLines);
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
        // The state is reported at once so a listener attached late starts in step; visibility
        // needs a layout for getLineCount, so without one it waits for onLayout.
        listener.setExpandedState(expanded);
        if (getLayout() != null) {
            listener.setToggleVisible(getLineCount() > collapsedLines);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listener != null) {
            // Runs on every layout, so text changes that add or remove overflow update the toggle:
            // with 3 collapsed lines, 4 lines of text show it and 3 hide it.
            listener.setToggleVisible(getLineCount() > collapsedLines);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Expands a collapsed view or collapses an expanded one, animating its height. */
    public void toggle() {
        expanded = !expanded;
        // Measure the height the new state needs, then let the animation walk there.
        int shownLines = getMaxLines();
        setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
        // Measured at the current exact width with unbounded height, so the text wraps as it will
        // be shown and the measured height is the full height of the new state.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int targetHeight = getMeasuredHeight();
        if (shownLines > 0) {
            // Putting the old limit back keeps the view at its present height until the animation
            // moves it.
            setMaxLines(shownLines);
        }
        ExpandAnimation animation = new ExpandAnimation(this, targetHeight);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Back to wrap_content, limited by lines again, once the height has arrived.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
        // The listener learns the new state as the animation starts, not when it ends.
        if (listener != null) {
            listener.setExpandedState(expanded);
        }
    }
}
