/*
 * Checks two custom views inside the layouts that use them. The progress layout's bar uses the
 * dots drawable, which runs and stops on request. The hotel detail screen shows a toggle under a
 * long description, which expands and collapses it, with the toggle's label switching between two
 * string resources. The bar is found by a depth-first search instead of an id.
 */
package com.torvonex.app.CustomProgressBar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonex.app.Activity.OyoRoomDetail;
import com.torvonex.app.CustomProgressBar.dots.DotsProgressBar;
import com.torvonex.app.ExpandableTextview.ExpandableTextView;
import com.torvonex.app.R;
import com.torvonex.app.model.Hotel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The custom views where the app's layouts show them. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * Returns the first progress bar in depth-first order, or null if there is none. The loop's
     * instanceof check ends the search at once for a leaf that is not a group.
     */
    private static ProgressBar progressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = progressBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theProgressLayoutAnimatesTheDots() {
        // A bare activity, made visible, hosts the layout, so no app screen's own logic runs.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
        screen.setContentView(R.layout.progress_fragment_dialog);
        ProgressBar bar = progressBar(screen.getWindow().getDecorView());
        Drawable dots = bar.getIndeterminateDrawable();
        // The type is checked before the casts below, so a different drawable fails here rather
        // than with a ClassCastException.
        assertTrue(dots instanceof DotsProgressBar);
        // On a device the bar starts its drawable on its first frame; Robolectric draws none.
        ((Animatable) dots).start();
        assertTrue(((Animatable) dots).isRunning());
        ((Animatable) dots).stop();
        assertFalse(((Animatable) dots).isRunning());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongHotelDescriptionExpandsAndCollapsesWithItsToggle() {
        StringBuilder description = new StringBuilder();
        // Thirty copies of a 47-character sentence come to 1410 characters.
        for (int i = 0; i < 30; i++) {
            description.append("Quiet rooms with a view of the old city walls. ");
        }
        // The description is the eleventh argument; the other values only need to let the screen
        // build.
        Hotel hotel = new Hotel("1", "Grand Inn", "MG Road", "Ahmedabad", "Navrangpura", "23.0", "72.5",
                "2500", "4.2", "", description.toString(), new ArrayList<String>());
        OyoRoomDetail detail = Robolectric.buildActivity(OyoRoomDetail.class,
                new Intent().putExtra("BUNDLE", hotel)).setup().visible().get();
        ExpandableTextView text = (ExpandableTextView) detail.findViewById(R.id.hotel_description);
        ViewGroup parent = (ViewGroup) text.getParent();
        // The toggle is taken as the sibling right after the text view, so the test depends on
        // that order in the layout.
        TextView toggle = (TextView) parent.getChildAt(parent.indexOfChild(text) + 1);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(detail.getString(R.string.expand_more), toggle.getText().toString());

        toggle.performClick();
        // Idling one second of clock lets any posted or animated step of the toggle finish before
        // the state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text.isExpanded());
        assertEquals(detail.getString(R.string.expand_less), toggle.getText().toString());

        toggle.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(text.isExpanded());
        assertEquals(detail.getString(R.string.expand_more), toggle.getText().toString());
    }
}
