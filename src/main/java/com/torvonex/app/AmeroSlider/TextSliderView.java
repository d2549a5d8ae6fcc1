/*
 * getView builds a fresh FrameLayout on every call, holding a full-size image and a bottom text
 * strip tagged so SliderAnimation can find it. It then hands both to bindEventAndShow, which wires
 * the tap and loads the image.
 */
package com.torvonex.app.AmeroSlider;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A slide showing its image with the description, if any, on a dark strip along the bottom.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout slide = new FrameLayout(context);
        ImageView image = new ImageView(context);
        slide.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setTag(DESCRIPTION_TAG);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x77000000);
        // 8 dp in pixels, e.g. 24 px at density 3.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getDescription());
        // Only a null description hides the strip; an empty string still shows an empty padded
        // bar.
        text.setVisibility(getDescription() == null ? View.GONE : View.VISIBLE);
        slide.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bindEventAndShow(slide, image);
        return slide;
    }
}
