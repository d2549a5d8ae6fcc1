/*
 * Prints one start-up run rather than asserting anything. It starts the stub server, launches the
 * splash screen, lets its delay pass, and builds whichever screen the splash routed to. It then
 * gives that screen about two seconds of real time for replies and prints every visible text it
 * shows, walking the view tree depth first.
 */
package com.torvonex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.Activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see README): the stub server, then the launcher SplashScreen under Robolectric
 * against it. Prints the screen the app lands on and what that screen shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // server() also sets the base URL property, so it runs before any screen that makes calls.
        System.out.println("Stub server at " + StubBackend.server().baseUrl());
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target class is loaded by name from the intent, so any route the splash takes can be
        // built. asSubclass throws if the named class is not an activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity landed = Robolectric.buildActivity(screen, next).setup().get();
        // Forty rounds of 50 ms of real time, about two seconds in all, let replies arrive on
        // background threads; each idle then delivers them. There is no condition to wait on, so a
        // slower reply leaves the printed screen unfilled.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Landed on " + screen.getSimpleName() + ", which shows:");
        print(landed.getWindow().getDecorView());
    }

    /**
     * Hidden views are skipped along with their whole subtree. A spinner prints the view for its
     * selected row. A text view, including buttons and edit texts, prints its text, or its hint in
     * brackets when empty. Any other group recurses into its children in order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            // With no adapter or no rows there is no selected row to render, so nothing is
            // printed.
            if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                print(spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean empty = text.getText().length() == 0;
            // An empty field with no hint prints nothing; an empty field with the hint "Mobile"
            // prints "[EditText] (Mobile)".
            if (!empty || text.getHint() != null) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + (empty ? "(" + text.getHint() + ")" : text.getText()));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
