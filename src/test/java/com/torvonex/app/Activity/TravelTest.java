/*
 * Walks from the redeem page to the travel page. It checks that the hotel and flight tiles each
 * start their screens, and that the flight list shows the current month's short name. It then
 * checks that both the flight and book buttons start flight details, and that the home button
 * finishes that screen. A second test checks that doctor details installs its toolbar as the
 * action bar. Each hop waits for the started intent and builds the next screen from it.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelTest {

    @Test
    public void theTravelPageOpensFlightsAndHotelsAndFlightsLeadToFlightDetails() throws Exception {
        RedeemAmeroPage redeem = Robolectric.buildActivity(RedeemAmeroPage.class).setup().get();
        redeem.findViewById(R.id.travellinglinear).performClick();
        // awaitStarted pops the intent from the redeem page, and the travel page is built from it.
        TravellingPage travel = Robolectric.buildActivity(TravellingPage.class, StubBackend.awaitStarted(redeem, TravellingPage.class)).setup().get();
        travel.findViewById(R.id.oyolinear).performClick();
        // The hotel intent is consumed here, so the flight tile's intent is the next one read from
        // the travel page.
        StubBackend.awaitStarted(travel, OyoRoom.class);
        travel.findViewById(R.id.flightlinear).performClick();

        FlightList flights = Robolectric.buildActivity(FlightList.class, StubBackend.awaitStarted(travel, FlightList.class)).setup().get();
        // The expected value uses the default locale and today's date, so in an English locale in
        // March it reads "Mar".
        assertEquals(new SimpleDateFormat("MMM").format(new Date()), ((TextView) flights.findViewById(R.id.tvmonthname)).getText().toString());
        flights.findViewById(R.id.btnflight).performClick();
        // The flight button's intent is consumed here, so the book button's intent below is
        // checked on its own.
        StubBackend.awaitStarted(flights, FlightDetails.class);
        flights.findViewById(R.id.btnbook).performClick();
        Intent details = StubBackend.awaitStarted(flights, FlightDetails.class);

        FlightDetails shown = Robolectric.buildActivity(FlightDetails.class, details).setup().get();
        // android.R.id.home is the id the action bar's up button sends; handling it must finish
        // the screen.
        shadowOf(shown).clickMenuItem(android.R.id.home);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void doctorDetailsShowsItsToolbarAsTheActionBar() {
        DoctorDetails doctor = Robolectric.buildActivity(DoctorDetails.class).setup().get();
        assertNotNull(doctor.getSupportActionBar());
    }
}
