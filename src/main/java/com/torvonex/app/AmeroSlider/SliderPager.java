/*
 * A plain ViewPager with only a context constructor, since SliderLayout creates it in code; its
 * listener interface adds nothing to OnPageChangeListener.
 */
package com.torvonex.app.AmeroSlider;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The ViewPager inside a SliderLayout that pages through its slides.
 */
public class SliderPager extends ViewPager {

    /** Told when the slider scrolls or settles on a slide. */
    public interface SliderPageListener extends ViewPager.OnPageChangeListener {
    }

    public SliderPager(Context context) {
        super(context);
    }
}
