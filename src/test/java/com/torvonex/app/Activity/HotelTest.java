/*
 * Covers the hotel list, from the home tile through search to a hotel's detail and the room
 * picker. openHotelsFromHome logs in with a password, opens the list and waits for the server's
 * three hotels. search and openHotel filter by name and tap the single matching row. The room
 * picker is driven as a started-for-result screen, and its result is fed back to the detail by
 * hand. A token the server rejects leaves the list without an adapter.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;
import com.torvonex.app.model.Hotel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotelTest {

    @Before
    public void startServer() throws Exception {
        // A fresh server per test; each helper builds its own screens.
        StubBackend.server();
    }

    /** Logs in, taps the home screen's hotel tile and waits for the server's hotel list. */
    private static OyoRoom openHotelsFromHome() throws Exception {
        LoginActivity login = LoginActivityTest.open();
        // Logs in through the login screen itself, then follows the intents it and the dashboard
        // start.
        LoginActivityTest.logIn(login, "9876543210", "demo123");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, StubBackend.awaitStarted(login, Dashboard.class)).setup().get();
        dashboard.findViewById(R.id.oyolinear).performClick();
        OyoRoom hotels = Robolectric.buildActivity(OyoRoom.class, StubBackend.awaitStarted(dashboard, OyoRoom.class)).setup().get();
        ListView list = (ListView) hotels.findViewById(R.id.hotellist);
        // The adapter is set only when the hotel reply arrives.
        StubBackend.await(() -> list.getAdapter() != null);
        return hotels;
    }

    /** Types a search and waits until the list shows that many rows. */
    private static ListView search(OyoRoom hotels, String name, int rows) throws Exception {
        ((EditText) hotels.findViewById(R.id.hotelsearch)).setText(name);
        ListView list = (ListView) hotels.findViewById(R.id.hotellist);
        // Filtering may finish after setText returns, so the wait is on the row count.
        StubBackend.await(() -> list.getAdapter().getCount() == rows);
        // Lays out the list's rows, so getChildAt returns views that can be read and clicked.
        shadowOf(list).populateItems();
        return list;
    }

    /** Searches for one hotel, taps its row and opens the detail screen the row starts. */
    private static OyoRoomDetail openHotel(OyoRoom hotels, String name) throws Exception {
        // Only one row is expected, so the search must match exactly one hotel.
        search(hotels, name, 1).getChildAt(0).performClick();
        return Robolectric.buildActivity(OyoRoomDetail.class, StubBackend.awaitStarted(hotels, OyoRoomDetail.class)).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theServersHotelsAreSearchedByNameAndOneOpensWithItsAmenities() throws Exception {
        OyoRoom hotels = openHotelsFromHome();
        assertEquals(3, ((ListView) hotels.findViewById(R.id.hotellist)).getAdapter().getCount());
        // "VIEW" matches "Sea View Residency", so the search ignores case; "view" later matches it
        // too.
        ListView list = search(hotels, "VIEW", 1);
        assertEquals("Sea View Residency", ((TextView) list.getChildAt(0).findViewById(R.id.hotel_name)).getText().toString());
        StubBackend.awaitImage((ImageView) list.getChildAt(0).findViewById(R.id.hotel_image));
        // An empty search brings back all three hotels.
        search(hotels, "", 3);

        OyoRoomDetail detail = openHotel(hotels, "view");
        // The row passes its Hotel object as a Serializable under "BUNDLE".
        assertEquals("Sea View Residency", ((Hotel) detail.getIntent().getSerializableExtra("BUNDLE")).getName());
        assertEquals("Sea View Residency", text(detail, R.id.hotel_name));
        StubBackend.awaitImage((ImageView) detail.findViewById(R.id.hotel_image));
        assertEquals("4 Marine Drive", text(detail, R.id.short_add));
        assertEquals("wifi, breakfast", text(detail, R.id.hotel_amenities));
        // "wifi, breakfast" splits into two amenity items.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.amenities)).getAdapter().getItemCount());
        // The detail's default before any room choice.
        assertEquals("1 Room(s), 1 Adult(s), 0 Child(ren)", text(detail, R.id.guests));
    }

    @Test
    public void roomsAndGuestsChosenInSelectRoomAreShownOnTheDetail() throws Exception {
        OyoRoomDetail detail = openHotel(openHotelsFromHome(), "inn");
        detail.findViewById(R.id.select_room).performClick();
        // The detail starts SelectRoom for a result; the request is kept so the result can be
        // delivered back.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SelectRoom.class.getName(), request.intent.getComponent().getClassName());

        SelectRoom select = Robolectric.buildActivity(SelectRoom.class, request.intent).setup().get();
        // One decrement of each count from the start leaves 1 1 0, so rooms and adults stop at 1
        // and children at 0.
        for (int id : new int[]{R.id.r_dec, R.id.a_dec, R.id.c_dec}) {
            select.findViewById(id).performClick();
        }
        assertEquals("1 1 0", text(select, R.id.r_inc_dec) + " " + text(select, R.id.a_inc_dec) + " " + text(select, R.id.c_inc_dec));
        // Rooms go 1 to 3, adults 1 to 2, and children 0 to 2 and back to 1.
        for (int id : new int[]{R.id.r_inc, R.id.r_inc, R.id.a_inc, R.id.c_inc, R.id.c_inc, R.id.c_dec}) {
            select.findViewById(id).performClick();
        }
        select.findViewById(R.id.done).performClick();
        // Done finishes with result code 3, which is passed on unchanged with the result intent.
        assertEquals(3, shadowOf(select).getResultCode());

        // Robolectric does not route results between screens, so this delivers them to the detail
        // by hand.
        shadowOf(detail).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("3 Room(s), 2 Adult(s), 1 Child(ren)", text(detail, R.id.guests));
    }

    @Test
    public void withoutAValidTokenTheListIsRefusedWithTryLater() throws Exception {
        Dashboard.authToken = "expired"; // what Dashboard reads from the preferences after a session is gone
        OyoRoom hotels = Robolectric.buildActivity(OyoRoom.class).setup().get();
        StubBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(hotels.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
        // With the reply refused, the adapter is never set.
        assertNull(((ListView) hotels.findViewById(R.id.hotellist)).getAdapter());
    }
}
