/*
 * Builds a pager and an indicator row in code. The adapter reads the shared slides list, and each
 * addSlider notifies the adapter and redraws the dots. A main-thread Handler reposts nextSlide
 * every duration ms, and each run advances one page, wrapping to the first. Each page selection
 * redraws the dots and runs the optional SliderAnimation on the slide's view, found by its tag.
 */
package com.torvonex.app.AmeroSlider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * An image slider: a pager of slides (BaseSliderView) that moves on by itself every
 * {@link #setDuration duration} ms, with a page transformer, a row of dot indicators and an
 * optional animation run on each slide as it appears.
 */
public class SliderLayout extends FrameLayout {

    /** How a slide moves in and out while paging. */
    public enum Transformer implements ViewPager.PageTransformer {
        Accordion {
            @Override
            public void transformPage(View view, float position) {
                // A negative position is a page leaving on the left: it pivots on its left edge
                // and shrinks to width 0 at -1. A right page pivots on its right edge, e.g. scaleX
                // 0.5 at position 0.5.
                view.setPivotX(position < 0 ? 0 : view.getWidth());
                view.setScaleX(position < 0 ? 1f + position : 1f - position);
            }
        },
        Background2Foreground {
            @Override
            public void transformPage(View view, float position) {
                float width = view.getWidth();
                // Left pages keep full scale; a right page scales as |1 - position|, e.g. 0.25 at
                // position 0.75, capped at 1.
                float scale = Math.min(position < 0 ? 1f : Math.abs(1f - position), 1f);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setPivotX(width * 0.5f);
                view.setPivotY(view.getHeight() * 0.5f);
                // Left pages shift a further width times position, e.g. -width/2 at -0.5; right
                // pages are pulled back by a quarter of that, e.g. -width*0.125 at 0.5.
                view.setTranslationX(position < 0 ? width * position : -width * position * 0.25f);
            }
        }
    }

    /** Where the dot indicators sit. */
    public enum IndicatorPosition {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final int gravity;

        IndicatorPosition(int gravity) {
            this.gravity = gravity;
        }
    }

    /**
     * Shared by the adapter, the dot row and the page listener; only addSlider adds to it.
     */
    private final ArrayList<BaseSliderView> slides = new ArrayList<>();
    private final SliderPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderAnimation animation;
    private long duration = 4000;
    private boolean cycling;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            // With zero or one slide there is no paging, but the runnable still reposts itself, so
            // slides added later start cycling.
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
                // Wraps to the first slide: with 3 slides, page 2 goes to (2+1)%3 = 0, and the
                // jump back is smooth-scrolled.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new SliderPager(context);
        pager.setAdapter(new SlideAdapter());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
                // instantiateItem tags each view with its BaseSliderView, so this finds the
                // selected slide's view; it is null if that view is not instantiated.
                View current = pager.findViewWithTag(slides.get(position));
                if (animation != null && current != null) {
                    animation.onNextItemAppear(current);
                }
            }
        });
        // Cycling starts at construction, before any slide exists.
        startAutoCycle();
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        // Because getItemPosition returns POSITION_NONE, this notify makes the pager rebuild every
        // page view, not just add the new one.
        pager.getAdapter().notifyDataSetChanged();
        showIndicator(pager.getCurrentItem());
    }

    public void setPresetTransformer(Transformer transformer) {
        pager.setPageTransformer(true, transformer);
    }

    /**
     * Changes the gravity in place on the FrameLayout params given in the constructor, then
     * requests layout so it takes effect.
     */
    public void setPresetIndicator(IndicatorPosition position) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = position.gravity;
        indicator.requestLayout();
    }

    public void setCustomAnimation(SliderAnimation animation) {
        this.animation = animation;
    }

    /** Time each slide stays before the next one, in ms. */
    public void setDuration(long duration) {
        this.duration = duration;
        // A running cycle is restarted so the new interval applies at once, not after the tick
        // already pending.
        if (cycling) {
            startAutoCycle();
        }
    }

    public void addOnPageChangeListener(SliderPager.SliderPageListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void startAutoCycle() {
        // Removing first keeps at most one pending callback, so repeated calls never stack
        // advances.
        handler.removeCallbacks(nextSlide);
        handler.postDelayed(nextSlide, duration);
        cycling = true;
    }

    public void stopAutoCycle() {
        handler.removeCallbacks(nextSlide);
        cycling = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending advance so nothing is posted for a detached view; the cycling flag is
        // left unchanged, and cycling resumes only through another startAutoCycle.
        handler.removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }

    private void showIndicator(int current) {
        indicator.removeAllViews();
        // 8 dp in pixels, e.g. 16 px at density 2; each dot gets half a dot of margin at the sides
        // and a full dot above and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < slides.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            indicator.addView(dot, params);
        }
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).getView();
            view.setTag(slides.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
