/*
 * Walks the marketplace screens under Robolectric against the stub backend: tiles and balance,
 * sub-sectors, merchant lists with their state-then-city filter, and merchant details with their
 * call, message, map, web and rating actions. Every test first logs in through LoginActivityTest.
 * It then opens screens either from the Intents their predecessors started or from hand-built
 * Intents with the same extras. Small static helpers read rows, texts and slider pages back as the
 * app bound them. Tests that swap an ApiEndpoints URL for a canned reply restore it in finally,
 * since those fields are static and shared.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.AmeroSlider.SliderLayout;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;
import com.torvonex.app.drawable.TextDrawable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The marketplace: services, sub-sectors, merchant lists with their filter, and a merchant's details. */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

    @Before
    public void startServer() throws Exception {
        StubBackend.server();
    }
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup moves the activity through create, start and resume, so the screen is returned in
        // its resumed state.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The row the list's adapter shows at position, as the app binds it. */
    static View row(Activity screen, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // A null convertView makes the adapter inflate and bind a fresh row, so the result
        // reflects the current data.
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(Activity screen, int listId) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // Reports 0 until an adapter is set, so wait conditions can be checked before the data
        // arrives without a null dereference.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int slides(Activity screen) {
        // Counts the pages of the ViewPager that is the slider's first child; the casts depend on
        // that child order.
        return ((ViewPager) ((SliderLayout) screen.findViewById(R.id.slider)).getChildAt(0)).getAdapter().getCount();
    }

    /** The picture of the first slide the slider has built. */
    static ImageView slidePicture(Activity screen) {
        ViewPager pager = (ViewPager) ((SliderLayout) screen.findViewById(R.id.slider)).getChildAt(0);
        // Takes the first page's group, then its first child; the cast assumes the picture comes
        // first in a page.
        return (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
    }

    /** The merchant list's filter dialog, once its states and first cities are in. */
    static Dialog openFilter(MerchantList merchants) throws InterruptedException {
        // The click builds and shows the dialog, and the latest shown dialog is taken to be the
        // filter.
        merchants.findViewById(R.id.filtericon).performClick();
        final Dialog filter = ShadowDialog.getLatestDialog();
        final Spinner states = (Spinner) filter.findViewById(R.id.state_spinner);
        final Spinner cities = (Spinner) filter.findViewById(R.id.city_spinner);
        // Three states together with any city adapter mean both the state reply and the first city
        // reply are bound.
        StubBackend.await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 3
                && cities.getAdapter() != null);
        return filter;
    }

    @Test
    public void marketplaceShowsBalanceAndServicesAndLeadsToASubSectorsMerchants() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        dashboard.findViewById(R.id.marketlinear).performClick();
        final MarketPalace market = open(MarketPalace.class, StubBackend.awaitStarted(dashboard, MarketPalace.class));
        // The grid and the balance are awaited together, since either may fill first.
        StubBackend.await(() -> rows(market, R.id.marketplacegrid) == 4
                && text(market.getWindow().getDecorView(), R.id.walletbalance).length() > 0);
        assertEquals("500.0", text(market.getWindow().getDecorView(), R.id.walletbalance));
        View food = row(market, R.id.marketplacegrid, 0);
        assertEquals("Food", text(food, R.id.android_gridview_text));
        // Food is drawn as a letter tile in place of a picture, while tile 1's picture is awaited
        // to load below.
        assertTrue(((ImageView) food.findViewById(R.id.android_gridview_image)).getDrawable() instanceof TextDrawable);
        StubBackend.awaitImage((ImageView) row(market, R.id.marketplacegrid, 1).findViewById(R.id.android_gridview_image));

        // The fourth tile leads to GoldActivity, not to sub-sectors; only that start is checked
        // before Food is tried.
        row(market, R.id.marketplacegrid, 3).performClick();
        StubBackend.awaitStarted(market, GoldActivity.class);
        food.performClick();
        Intent toSectors = StubBackend.awaitStarted(market, SubCategoryList.class);
        // The tile's name travels on as the market_place extra.
        assertEquals("Food", toSectors.getStringExtra("market_place"));

        final SubCategoryList sectors = open(SubCategoryList.class, toSectors);
        StubBackend.await(() -> rows(sectors, R.id.subcategorylist) == 2);
        assertEquals("Sweets", text(row(sectors, R.id.subcategorylist, 1), R.id.merchantname));
        row(sectors, R.id.subcategorylist, 0).performClick();
        final MerchantList merchants = open(MerchantList.class, StubBackend.awaitStarted(sectors, MerchantList.class));
        StubBackend.await(() -> rows(merchants, R.id.merchantlist) == 2);
        assertEquals("Spice Route Kitchen", text(row(merchants, R.id.merchantlist, 0), R.id.merchantname));
        assertEquals("Dumas Seafood Shack", text(row(merchants, R.id.merchantlist, 1), R.id.merchantname));
        // The merchant list carries a four-page slider, whose first picture is awaited next.
        assertEquals(4, slides(merchants));
        StubBackend.awaitImage(slidePicture(merchants));
    }

    @Test
    public void merchantListFiltersByStateThenCityAndOpensTheMerchant() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        // The extra SubCategoryList puts for the sub-sector "Restaurants".
        final MerchantList merchants = open(MerchantList.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantList.class).putExtra("MarketPlaceID", "101"));
        StubBackend.await(() -> rows(merchants, R.id.merchantlist) == 2);

        final Dialog filter = openFilter(merchants);
        final Spinner states = (Spinner) filter.findViewById(R.id.state_spinner);
        final Spinner cities = (Spinner) filter.findViewById(R.id.city_spinner);
        assertEquals("Gujarat", states.getAdapter().getItem(1));
        // Selecting Gujarat reloads the cities, and the wait below holds until its three entries
        // are bound.
        states.setSelection(1);
        StubBackend.await(() -> cities.getAdapter().getCount() == 3);
        assertEquals("Surat", cities.getAdapter().getItem(2));
        cities.setSelection(2);
        filter.findViewById(R.id.submitbtn).performClick();
        // The dialog closing marks that the filtered reply has been applied.
        StubBackend.await(() -> !filter.isShowing());
        // Of the two merchants, only Dumas Seafood Shack stands in Surat.
        assertEquals(1, rows(merchants, R.id.merchantlist));

        View dumas = row(merchants, R.id.merchantlist, 0);
        assertEquals("Dumas Seafood Shack", text(dumas, R.id.merchantname));
        dumas.performClick();
        // The merchant's id, not its position, goes on as the Merchantid extra: Dumas is row 0
        // here but has id 2.
        assertEquals("2", StubBackend.awaitStarted(merchants, MerchantDetailPage.class).getStringExtra("Merchantid"));
    }

    @Test
    public void merchantDetailShowsTheMerchantAndItsActionsWork() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        // Granted so the call action below can start its tel: Intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // As NearbyActivity hands it: the merchant and the device position.
        final MerchantDetailPage detail = open(MerchantDetailPage.class, new Intent(RuntimeEnvironment.getApplication(),
                MerchantDetailPage.class).putExtra("Merchantid", "1").putExtra("latitude", "23.0225").putExtra("longitude", "72.5714"));
        View page = detail.getWindow().getDecorView();
        // A non-empty schedule is taken as the sign that the details reply has been bound.
        StubBackend.await(() -> text(detail.getWindow().getDecorView(), R.id.schedule).length() > 0);
        assertEquals("Spice Route Kitchen", text(page, R.id.companynametxt));
        assertEquals("12 CG Road, Ahmedabad", text(page, R.id.companyaddresstxt));
        assertEquals("Meena Shah", text(page, R.id.companyopenaddresstxt));
        // Label and value are joined by a newline. These percentages come out with two decimals,
        // while whole numbers stay whole, as the later percentage test shows.
        assertEquals("ALC award\n5.00 %", text(page, R.id.award));
        assertEquals("Redeem upto\n10.00 %", text(page, R.id.reward1));
        // Each attribute ends with a newline, the last one included.
        assertEquals("Pure vegetarian\nHome delivery\n", text(page, R.id.attributes));
        assertTrue(text(page, R.id.schedule).startsWith("Sunday: 11:00 AM - 11:00 PM\nMonday: Closed\n"));
        assertEquals(3, slides(detail));
        StubBackend.awaitImage(slidePicture(detail));

        detail.findViewById(R.id.linearcall).performClick();
        // Call and message both use the merchant's mobile number, with the tel: and smsto:
        // schemes.
        assertEquals("tel:9825000001", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.linearmessage).performClick();
        assertEquals("smsto:9825000001", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.linearlocation).performClick();
        // saddr is the device position from the intent extras, and daddr is the merchant's own
        // coordinates.
        assertEquals("https://maps.google.com/maps?saddr=23.0225,72.5714&daddr=23.0300,72.5600",
                shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.linearwebicon).performClick();
        assertEquals("https://spiceroute.example", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.rating).performClick();
        // The rating dialog's OK thanks the user with a toast and closes the dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        assertEquals("Thanks For Your Review", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void merchantWithoutPercentagesOrWebsiteShowsZeroAndSaysSo() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        final MerchantDetailPage detail = open(MerchantDetailPage.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantDetailPage.class).putExtra("Merchantid", "2"));
        StubBackend.await(() -> text(detail.getWindow().getDecorView(), R.id.schedule).length() > 0);
        // Missing percentages are shown as 0.00 rather than left blank.
        assertEquals("ALC award\n0.00 %", text(detail.getWindow().getDecorView(), R.id.award));
        assertEquals("Redeem upto\n0.00 %", text(detail.getWindow().getDecorView(), R.id.reward1));
        StubBackend.awaitImage(slidePicture(detail));
        detail.findViewById(R.id.linearwebicon).performClick();
        // With no website, a toast is shown in place of a browser start.
        assertEquals("No Website Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketplaceWithoutSubSectorsListsItsOwnMerchants() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        // The extras MarketPalace puts for its "Health" tile.
        SubCategoryList sectors = open(SubCategoryList.class, new Intent(RuntimeEnvironment.getApplication(), SubCategoryList.class)
                .putExtra("MarketPlaceID", "3").putExtra("market_place", "Health"));
        // With no sub-sectors for this marketplace, SubCategoryList starts MerchantlistPage itself
        // instead of listing sectors.
        final MerchantlistPage page = open(MerchantlistPage.class, StubBackend.awaitStarted(sectors, MerchantlistPage.class));
        StubBackend.await(() -> rows(page, R.id.offerlistview) == 2);
        // The title comes from the market_place extra.
        assertEquals("Health", page.getSupportActionBar().getTitle());
        assertEquals(4, slides(page));
        View lotus = row(page, R.id.offerlistview, 0);
        // On this page the merchant name is bound to the view merchantpercentage, and the mobile
        // number to tctxt with a "Mo. : " prefix.
        assertEquals("Lotus Pharmacy", text(lotus, R.id.merchantpercentage));
        assertEquals("Mo. : 9825000005", text(lotus, R.id.tctxt));
        lotus.performClick();
        assertEquals("5", StubBackend.awaitStarted(page, MerchantDetailPage.class).getStringExtra("Merchantid"));
    }

    @Test
    public void aFilterThatFindsNothingOrFailsClosesItsDialog() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        final MerchantList merchants = open(MerchantList.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantList.class).putExtra("MarketPlaceID", "101"));
        StubBackend.await(() -> rows(merchants, R.id.merchantlist) == 2);
        final Dialog filter = openFilter(merchants);
        final Spinner states = (Spinner) filter.findViewById(R.id.state_spinner);
        final Spinner cities = (Spinner) filter.findViewById(R.id.city_spinner);
        // No restaurant stands in Mumbai.
        states.setSelection(2);
        // State 2 has two city entries, and index 1 is the Mumbai the comment above names.
        StubBackend.await(() -> cities.getAdapter().getCount() == 2);
        cities.setSelection(1);
        filter.findViewById(R.id.submitbtn).performClick();
        StubBackend.await(() -> !filter.isShowing());
        // An empty result still closes the dialog and empties the list, rather than keeping the
        // old rows.
        assertEquals(0, rows(merchants, R.id.merchantlist));

        String saved = ApiEndpoints.MERCHANT_LIST_URL;
        // replying yields a URL whose calls are all answered with the given status and body, so
        // here every filter call fails with 500.
        ApiEndpoints.MERCHANT_LIST_URL = StubBackend.replying(500, "");
        try {
            merchants.findViewById(R.id.filtericon).performClick();
            final Dialog failing = ShadowDialog.getLatestDialog();
            // Submitting without choosing anything still calls the failing endpoint.
            failing.findViewById(R.id.submitbtn).performClick();
            SendAlcTest.awaitToast(merchants.getString(R.string.try_latter));
            // On failure the dialog also closes, after the try-later toast.
            assertFalse(failing.isShowing());
        } finally {
            // The URL is static, so restoring it in finally keeps later tests on the regular stub.
            ApiEndpoints.MERCHANT_LIST_URL = saved;
        }
    }

    @Test
    public void filterSubmittedBeforeTheCitiesLoadListsEveryMerchant() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        final MerchantList merchants = open(MerchantList.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantList.class).putExtra("MarketPlaceID", "101"));
        StubBackend.await(() -> rows(merchants, R.id.merchantlist) == 2);
        // The first opening loads the cities; the user leaves it and opens the filter again.
        merchants.findViewById(R.id.filtericon).performClick();
        final Spinner cities = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.city_spinner);
        // The first opening's city load is awaited before cancelling, so the second opening finds
        // the cities already loaded.
        StubBackend.await(() -> cities.getAdapter() != null);
        ShadowDialog.getLatestDialog().cancel();
        merchants.findViewById(R.id.filtericon).performClick();
        final Dialog filter = ShadowDialog.getLatestDialog();
        // Submitted straight away, with no state or city picked.
        filter.findViewById(R.id.submitbtn).performClick();
        StubBackend.await(() -> !filter.isShowing());
        // Both merchants come back, as in the unfiltered list.
        assertEquals(2, rows(merchants, R.id.merchantlist));
    }

    @Test
    public void aMerchantWithNeitherPhotoNorNameGetsAnEmptyLetterTile() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        // Empty company_name, last_name and both photo fields leave nothing to draw a picture or a
        // letter from.
        String nameless = "{\"data\":{\"merchants\":[{\"id\":\"9\",\"sector\":\"Food\",\"mobile_no\":\"9825000009\","
                + "\"email\":\"\",\"email_for_business\":\"\",\"company_name\":\"\",\"last_name\":\"\",\"photo\":\"\","
                + "\"mainprofilephoto\":\"\"}]}}";
        String savedList = ApiEndpoints.MERCHANT_LIST_URL;
        String savedPage = ApiEndpoints.marketplaceMerchantsUrl;
        ApiEndpoints.MERCHANT_LIST_URL = StubBackend.replying(200, nameless);
        // Both list screens read the same canned reply, so each of them shows the one nameless
        // merchant.
        ApiEndpoints.marketplaceMerchantsUrl = ApiEndpoints.MERCHANT_LIST_URL;
        try {
            final MerchantList merchants = open(MerchantList.class,
                    new Intent(RuntimeEnvironment.getApplication(), MerchantList.class).putExtra("MarketPlaceID", "101"));
            StubBackend.await(() -> rows(merchants, R.id.merchantlist) == 1);
            // Even with no name, the image is a TextDrawable rather than empty.
            assertTrue(((ImageView) row(merchants, R.id.merchantlist, 0).findViewById(R.id.merchantimage)).getDrawable()
                    instanceof TextDrawable);

            final MerchantlistPage page = open(MerchantlistPage.class, new Intent(RuntimeEnvironment.getApplication(),
                    MerchantlistPage.class).putExtra("MarketPlaceID", "3").putExtra("market_place", "Health"));
            StubBackend.await(() -> rows(page, R.id.offerlistview) == 1);
            assertTrue(((ImageView) row(page, R.id.offerlistview, 0).findViewById(R.id.merchantlogo)).getDrawable()
                    instanceof TextDrawable);
        } finally {
            ApiEndpoints.MERCHANT_LIST_URL = savedList;
            ApiEndpoints.marketplaceMerchantsUrl = savedPage;
        }
    }

    @Test
    public void wholePercentagesAndAWebsiteWithoutSchemeAreShownAndOpened() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        // The stub's details of merchant 1, with percentages and website as a merchant may save them.
        HttpURLConnection call = (HttpURLConnection) new URL(ApiEndpoints.MERCHANT_DETAILS_URL + "1").openConnection();
        call.setRequestProperty("token", Dashboard.authToken);
        // The \A delimiter makes next() return the whole stream as one token.
        JSONObject details = new JSONObject(new Scanner(call.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // Whole-number strings and a bare host, as in "5" and "spiceroute.example".
        details.getJSONObject("data").getJSONObject("merchant").put("awarding_percent", "5").put("awarding_at", "10")
                .put("website", "spiceroute.example");
        // A browser for web addresses; a start no app can handle throws, as on a device.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://spiceroute.example")), browser);
        // With checkActivities on, startActivity throws when nothing resolves; the browser
        // registered above resolves only the http form of the address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String saved = ApiEndpoints.MERCHANT_DETAILS_URL;
        ApiEndpoints.MERCHANT_DETAILS_URL = StubBackend.replying(200, details.toString());
        try {
            final MerchantDetailPage detail = open(MerchantDetailPage.class,
                    new Intent(RuntimeEnvironment.getApplication(), MerchantDetailPage.class).putExtra("Merchantid", "1"));
            StubBackend.await(() -> text(detail.getWindow().getDecorView(), R.id.schedule).length() > 0);
            // The stored "5" is shown as 5, not 5.00: whole values keep their form.
            assertEquals("ALC award\n5 %", text(detail.getWindow().getDecorView(), R.id.award));
            assertEquals("Redeem upto\n10 %", text(detail.getWindow().getDecorView(), R.id.reward1));
            detail.findViewById(R.id.linearwebicon).performClick();
            assertEquals("http://spiceroute.example", shadowOf(detail).getNextStartedActivity().getDataString());
        } finally {
            ApiEndpoints.MERCHANT_DETAILS_URL = saved;
        }
    }

    @Test
    public void merchantListClosedWhileLoadingTakesItsDialogAlong() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantlistPage.class)
                .putExtra("MarketPlaceID", "3").putExtra("market_place", "Health");
        // Holding the stub server keeps the merchants from being answered until the screen is gone.
        synchronized (StubBackend.running()) {
            // setup shows the loading dialog while the merchants request waits on the held server.
            ActivityController<MerchantlistPage> page = Robolectric.buildActivity(MerchantlistPage.class, intent).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            // Tearing the screen down while it is still loading must also dismiss the dialog it
            // owns.
            page.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        // Once the lock is released, the held request can be answered; awaiting the replies here
        // keeps that answer from landing in a later test.
        StubBackend.awaitReplies();
    }
}
