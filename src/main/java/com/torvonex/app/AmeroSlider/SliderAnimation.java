/*
 * SliderLayout calls this for each newly selected slide; it finds the description by its tag and
 * animates it over 500 ms.
 */
package com.torvonex.app.AmeroSlider;

import android.view.View;

/**
 * The slider's custom animation: when a slide comes into view, its description rises and fades
 * in from the bottom edge.
 */
public class SliderAnimation {

    public void onNextItemAppear(View slide) {
        View description = slide.findViewWithTag(BaseSliderView.DESCRIPTION_TAG);
        // Slides with no description, or with the description hidden, are left as they are.
        if (description == null || description.getVisibility() != View.VISIBLE) {
            return;
        }
        description.setAlpha(0f);
        // Starts one full description height below its place; a view not yet measured has height
        // 0, so it only fades.
        description.setTranslationY(description.getHeight());
        description.animate().alpha(1f).translationY(0f).setDuration(500).start();
    }
}
