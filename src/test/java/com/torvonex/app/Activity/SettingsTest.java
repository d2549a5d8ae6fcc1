/*
 * Checks that the settings screen lists exactly seven rows and that clicking each row starts its
 * own screen, in list order. The activity is built from the same explicit intent the dashboard
 * sends. After each click the test pops the next started intent from the activity's shadow, so
 * each loop step reads only the intent its own click produced.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvonex.app.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachOfTheSevenItemsOpensItsScreen() {
        // Dashboard's menu opens settings with this intent (DashboardTest.menuOpensTheScreensOfALoggedInUser).
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.listviewsetting);
        Class<?>[] screens = {ForgetPassword.class, FaqActivity.class, PrivacyPolicy.class, TermsActivity.class,
                GrievancesRedressal.class, Howtouse.class, DeactivateAccount.class};
        // The count is checked before any click, so an added or removed row fails here as a count
        // mismatch rather than as a wrong screen at some index.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // getView(i, null, list) builds a fresh row for position i. performItemClick passes i
            // as both the position and the id, so the listener sees the same value whichever of
            // the two it reads.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
