/*
 * Draws one row of PIN dots, one per Keypad.PIN_LENGTH, and repaints them as BasePinActivity
 * reports the digit count.
 */
package com.torvonex.app.pinlock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvonex.app.R;

public class StatusDots extends LinearLayout {
    private final Context context;

    /**
     * This two-argument constructor is the one used when the view is inflated from XML, so the
     * dots exist as soon as the layout does.
     */
    public StatusDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDots();
    }

    /** One empty dot per PIN digit. */
    public void initDots() {
        setOrientation(HORIZONTAL);
        // 24 dp converted to pixels: at density 2.0 each dot is 48 px square with 16 px margins on
        // each side.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < Keypad.PIN_LENGTH; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.pin_round);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 3, 0, size / 3, 0);
            addView(dot, params);
        }
    }

    /** Fills the first {@code length} dots, the same art as the newpinlock screens. */
    public void updateDots(int length) {
        // Example: with four dots and length 2, dots 0 and 1 show small_logo and dots 2 and 3 show
        // pin_round; a length of 0 empties them all.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < length ? R.drawable.small_logo : R.drawable.pin_round);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
