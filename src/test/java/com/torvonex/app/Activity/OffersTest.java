/*
 * Runs the offers tile from login to a merchant's detail page against StubBackend, reading rows
 * with MarketplaceTest's helpers.
 */
package com.torvonex.app.Activity;

import android.view.View;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.torvonex.app.Activity.MarketplaceTest.open;
import static com.torvonex.app.Activity.MarketplaceTest.row;
import static com.torvonex.app.Activity.MarketplaceTest.rows;
import static com.torvonex.app.Activity.MarketplaceTest.text;
import static org.junit.Assert.assertEquals;

/** The offers tile: the merchants running an offer, each opening its details. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Test
    public void listsTheMerchantsWithOffersAndOpensOne() throws Exception {
        StubBackend.server();
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        dashboard.findViewById(R.id.linearoffer).performClick();
        final OffersActivity offers = open(OffersActivity.class, StubBackend.awaitStarted(dashboard, OffersActivity.class));
        StubBackend.await(() -> rows(offers, R.id.offerlistview) == 3);
        // The merchantpercentage view holds the merchant's name. The third row shows its mobile
        // with a "Mo. : " prefix.
        assertEquals("Spice Route Kitchen", text(row(offers, R.id.offerlistview, 0), R.id.merchantpercentage));
        assertEquals("Marine Drive Threads", text(row(offers, R.id.offerlistview, 1), R.id.merchantpercentage));
        View lotus = row(offers, R.id.offerlistview, 2);
        assertEquals("Mo. : 9825000005", text(lotus, R.id.tctxt));
        // The third row opens merchant 5, the same merchant the nearby list opens first.
        lotus.performClick();
        assertEquals("5", StubBackend.awaitStarted(offers, MerchantDetailPage.class).getStringExtra("Merchantid"));
    }
}
