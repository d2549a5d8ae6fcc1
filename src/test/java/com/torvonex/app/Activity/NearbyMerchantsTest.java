/*
 * Checks the nearby tile against StubBackend with a fixed GPS position. Each test logs in, opens
 * NearbyActivity from the dashboard tile and reads its rows through MarketplaceTest's helpers.
 * Location permission decides whether that position is sent: one test grants it before opening,
 * another grants it later and replays the permission result. The last test holds the server's lock
 * to keep the merchant request unanswered while the screen is destroyed.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.torvonex.app.Activity.MarketplaceTest.open;
import static com.torvonex.app.Activity.MarketplaceTest.row;
import static com.torvonex.app.Activity.MarketplaceTest.rows;
import static com.torvonex.app.Activity.MarketplaceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Nearby merchants: the device location sent, the merchants near it listed nearest first. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMerchantsTest {
    private Dashboard dashboard;

    @Before
    public void logIn() throws Exception {
        StubBackend.server();
        dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        // The device stands in central Ahmedabad.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.0225);
        here.setLongitude(72.5714);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on and given this position as its last known fix, which is what the
        // screen reads once permission is granted.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private NearbyActivity openFromHomeTile() throws Exception {
        // The tile starts NearbyActivity; MarketplaceTest.open then builds that started intent
        // into a running screen.
        dashboard.findViewById(R.id.linearnearby).performClick();
        return open(NearbyActivity.class, StubBackend.awaitStarted(dashboard, NearbyActivity.class));
    }

    @Test
    public void listsTheMerchantsNearTheDeviceNearestFirstAndOpensOne() throws Exception {
        // Permission is granted before the screen opens, so its first request already carries the
        // device position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final NearbyActivity nearby = openFromHomeTile();
        StubBackend.await(() -> rows(nearby, R.id.recyclerview) == 3);
        assertEquals("Lotus Pharmacy", text(row(nearby, R.id.recyclerview, 0), R.id.name));
        assertEquals("Spice Route Kitchen", text(row(nearby, R.id.recyclerview, 1), R.id.name));
        assertEquals("Sabarmati Sweets", text(row(nearby, R.id.recyclerview, 2), R.id.name));
        View lotus = row(nearby, R.id.recyclerview, 0);
        assertEquals("Relief Road, Ahmedabad", text(lotus, R.id.address));
        assertEquals("9825000005", text(lotus, R.id.mobile));

        // Tapping a row opens its detail page with the merchant id and the device coordinates,
        // passed as strings.
        lotus.performClick();
        Intent detail = StubBackend.awaitStarted(nearby, MerchantDetailPage.class);
        assertEquals("5", detail.getStringExtra("Merchantid"));
        assertEquals("23.0225", detail.getStringExtra("latitude"));
        assertEquals("72.5714", detail.getStringExtra("longitude"));
    }

    @Test
    public void withoutThePermissionNothingIsNearUntilItIsGranted() throws Exception {
        final NearbyActivity nearby = openFromHomeTile();
        // No position: 0.0/0.0 is sent and no merchant is near it.
        StubBackend.await(() -> ((ListView) nearby.findViewById(R.id.recyclerview)).getAdapter() != null);
        // Waiting for a non-null adapter and then counting zero rows shows that the reply arrived
        // empty, not that it never came.
        assertEquals(0, rows(nearby, R.id.recyclerview));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screen learns of the grant through onRequestPermissionsResult, called here with
        // request code 1. It then asks again with the real position and gets all three merchants.
        nearby.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        StubBackend.await(() -> rows(nearby, R.id.recyclerview) == 3);
    }

    @Test
    public void leavingBeforeTheMerchantsArriveTakesTheDialogAlong() throws Exception {
        dashboard.findViewById(R.id.linearnearby).performClick();
        Intent intent = StubBackend.awaitStarted(dashboard, NearbyActivity.class);
        // Holding the stub server keeps the merchants from being answered until the screen is gone.
        synchronized (StubBackend.running()) {
            // setup shows the loading dialog and sends the request, which cannot be answered while
            // this thread holds the lock.
            ActivityController<NearbyActivity> nearby = Robolectric.buildActivity(NearbyActivity.class, intent).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            nearby.pause().stop().destroy();
            // Destroying the screen must dismiss the dialog it showed.
            assertFalse(loading.isShowing());
        }
        // Releasing the lock lets the held request be answered. Awaiting that reply keeps it from
        // landing in the next test.
        StubBackend.awaitReplies();
    }
}
