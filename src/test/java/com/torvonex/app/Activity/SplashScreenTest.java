/*
 * Drives the launcher splash screen through its three routes. With no stored token it goes to
 * login. With a token it goes to the dashboard, or to the PIN lock once a PIN is also stored. With
 * no active network it goes to the no-internet page, whose try-again button returns to the splash.
 * One helper lets the splash delay pass and returns the intent it started; each test writes the
 * preferences or network state before calling it.
 */
package com.torvonex.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torvonex.app.R;
import com.torvonex.app.newpinlock.Pin_lock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Builds a fresh splash, lets its delayed step run, requires that the splash finished itself,
     * and returns the intent it started. Callers read the route from the intent's component class
     * name.
     */
    private Intent routeAfterSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // idleFor advances the fake clock, so delayed posts fire without real waiting; if the
        // splash waited longer than three seconds, the finishing check below would fail.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutAStoredTokenGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void withTheTokenLoginStoresGoesToDashboardThroughThePinLockWhenAPinIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        // The preference file and key names come from the same string resources the app uses.
        // commit() writes synchronously, so the value is in place before the splash reads it.
        context.getSharedPreferences(context.getString(R.string.preference_client), Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.token), "abc").commit();
        assertEquals(Dashboard.class.getName(), routeAfterSplash().getComponent().getClassName());

        // The token from the step above stays set. Adding a PIN under these literal file and key
        // names switches the second splash's route from the dashboard to the PIN lock.
        context.getSharedPreferences("MpinFile", Context.MODE_PRIVATE).edit().putString("mpin", "1234").commit();
        assertEquals(Pin_lock.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkGoesToNoInternetPageWhoseTryAgainReturnsToSplash() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is the offline state this test relies on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent route = routeAfterSplash();
        assertEquals(NoInternetPage.class.getName(), route.getComponent().getClassName());

        // The page is built from the intent the splash started, so it gets whatever extras the
        // splash attached.
        NoInternetPage page = Robolectric.buildActivity(NoInternetPage.class, route).setup().get();
        page.findViewById(R.id.tryagain).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Try-again must both start a new splash and finish the page, so the page does not stay
        // under the new splash.
        assertTrue(page.isFinishing());
    }
}
