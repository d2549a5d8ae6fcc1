/*
 * Base for all slides: a subclass builds its view in getView and calls bindEventAndShow to wire
 * the tap and load the image. The chained setters only store values, and the view reads them when
 * it is built, so they must be called before getView.
 */
package com.torvonex.app.AmeroSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * One slide of a SliderLayout: an image loaded from a URL, an optional description, a bundle of
 * extras and a click listener. Setters return the slide so calls can be chained.
 */
public abstract class BaseSliderView {

    /**
     * Marks the description view so SliderAnimation can find it with findViewWithTag.
     */
    static final String DESCRIPTION_TAG = "slider_description";

    /** How the image fills the slide. */
    public enum ScaleType {
        Fit, CenterInside
    }

    /** Told when a slide is tapped. */
    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected Context context;
    private String description;
    private String url;
    /**
     * Defaults to Fit, which stretches the image to the slide's bounds.
     */
    private ScaleType scaleType = ScaleType.Fit;
    private OnSliderClickListener listener;
    /**
     * Extras for the click listener to read back through getBundle; the slide itself never looks
     * inside it.
     */
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getDescription() {
        return description;
    }

    /** Builds the view shown for this slide. */
    public abstract View getView();

    /** Loads the image into the view and makes the whole slide report taps to the listener. */
    protected void bindEventAndShow(View slide, ImageView target) {
        slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        // Fit maps to FIT_XY, which fills both dimensions and may distort the image; CenterInside
        // keeps the aspect ratio and never enlarges it.
        target.setScaleType(scaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_INSIDE);
        // A null or empty url skips loading and leaves the ImageView blank.
        if (url != null && url.length() > 0) {
            Picasso.with(context).load(url).into(target);
        }
    }
}
