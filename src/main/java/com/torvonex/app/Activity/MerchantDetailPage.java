/*
 * Shows one merchant's profile, fetched from the server by merchant id, and lets the user message,
 * call, rate, get directions to, or open the website of that merchant. onCreate binds the views,
 * reads the id and the user's own coordinates from the launching intent, wires the message and
 * rating taps, then calls loadMerchantDetails. That method sends an authenticated GET request. Its
 * response listener fills the banner slider, the text views and the weekly schedule, and only then
 * attaches the call, directions and website listeners. Those listeners read fields that the same
 * response stored, so the views must be bound before the request is sent.
 */
package com.torvonex.app.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.AmeroSlider.BaseSliderView;
import com.torvonex.app.AmeroSlider.SliderAnimation;
import com.torvonex.app.AmeroSlider.SliderLayout;
import com.torvonex.app.AmeroSlider.TextSliderView;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes part in slider clicks through the interface; each slide built in loadMerchantDetails
 * carries its image URL or the company name in its bundle under the key "extra".
 */
public class MerchantDetailPage extends AppCompatActivity implements BaseSliderView.OnSliderClickListener {
    private ArrayList<String> itemList;
    /**
     * Keyed by company name, so repeated puts for one merchant replace each other and the map
     * holds one entry per company name.
     */
    private HashMap<String, String> bannerMap;

    private SliderLayout sliderLayout;
    private ProgressDialog progressDialog;


    /**
     * The user's own position from the intent extras, used as the start point of the directions
     * URL; if an extra is absent the concatenation writes the text "null".
     */
    private String longitude;
    private String latitude;
    /**
     * Appended directly to the merchant details endpoint; read again in onRestart and onResume
     * from the same intent.
     */
    private String merchantId;
    /**
     * Set from the "mobile_no" field and used by the SMS tap; null until the response has been
     * parsed.
     */
    private String mobileNumber;
    /**
     * Set from the field named by the key_mobile resource and used by the call tap, separately
     * from mobileNumber.
     */
    private String callNumber;

    private CustomTextView addressText;
    private CustomTextView ownerNameText;
    private CustomTextView companyNameText;
    private CustomTextView scheduleText;
    private CustomTextView attributesText;
    private CustomTextView awardText;
    private CustomTextView rewardText;

    private LinearLayout messageLayout;
    private LinearLayout ratingLayout;
    private LinearLayout locationLayout;
    private LinearLayout callLayout;
    private LinearLayout directionsLayout;
    private LinearLayout websiteLayout;


    /**
     * Destination coordinates for the directions URL, stored by the response listener.
     */
    private String merchantLongitude;
    private String merchantLatitude;
    /**
     * Raw website text from the response; the website tap treats "" and "null" as no website.
     */
    private String website;

    /**
     * Substitute shown for a start or end time that arrives as the text "null".
     */
    String defaultTime = "00:00";

    // A day running from midnight to midnight is shown as closed.
    private String formatHours(String time) {
        // The match is exact, so the "00:00 - 00:00" produced from two missing times is not turned
        // into "Closed" and is shown as it stands.
        if (time.equals("12:00 AM - 12:00 AM")) {
            return "Closed";
        }
        return time;
    }

    /**
     * Builds a dialog from rating_design: the bar updates the counter text as it moves, OK shows a
     * thank-you toast and closes, and Cancel only closes.
     */
    private void showRatingDialog(MerchantDetailPage merchantDetailPage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(merchantDetailPage);
        LayoutInflater inflater = merchantDetailPage.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.rating_design, null);
        builder.setView(dialogLayout);
        builder.setTitle("Rating");
        final CustomTextView rateCounter = (CustomTextView) dialogLayout.findViewById(R.id.rateCounter);
        CustomEditText comment = (CustomEditText) dialogLayout.findViewById(R.id.comment);
        RatingBar ratingBar = (RatingBar) dialogLayout.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // For example, a rating of 3.5 shows "3.5/5".
                rateCounter.setText(String.valueOf(v) + "/" + 5);
            }
        });
        Button okButton = (Button) dialogLayout.findViewById(R.id.ok);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.cancle);
        // The dialog is created before the button listeners are set so they can capture it as a
        // final local and dismiss it.
        final AlertDialog dialog = builder.create();
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MerchantDetailPage.this, "Thanks For Your Review", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    StringBuilder stringBuilder = new StringBuilder();

    /**
     * Only the exact lowercase text "null" is replaced, so "null" becomes "00:00" while "", "NULL"
     * or "09:00 AM" pass through unchanged.
     */
    public String valueOrDefault(String time) {
        if (time.equals("null")) {
            return defaultTime;
        }
        return time;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Shows a blocking progress dialog and queues a GET for the current merchantId. Both the
     * success and the error listener dismiss the dialog. A JSONException only prints a stack
     * trace, so views keep whatever was set before the failing lookup.
     */
    public void loadMerchantDetails() {
        // The last two arguments make the dialog indeterminate and not cancelable, so it stays
        // until a response or error arrives.
        progressDialog = ProgressDialog.show(MerchantDetailPage.this, getString(R.string.please_wait), getString(R.string.loading), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        // A transparent window background leaves only the custom progress layout visible.
        progressDialog.getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringReq = new StringRequest(StringRequest.Method.GET, ApiEndpoints.MERCHANT_DETAILS_URL + merchantId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("MerchantDetailPage", "onResponse: " + response);
                // Dismissed before parsing so a parse failure cannot leave the dialog on screen.
                progressDialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // Expects a data object holding a merchant object, a days object and a sector
                    // attributes array; any missing key throws JSONException and skips the rest of
                    // this listener, including the click listeners below.
                    JSONObject dataObject = jsonObject.getJSONObject(getString(R.string.data));
                    JSONObject merchant = dataObject.getJSONObject(getString(R.string.key_merchant));
                    JSONObject days = dataObject.getJSONObject("days");
                    mobileNumber = merchant.getString("mobile_no");
                    // The slide images come from the server only when banner_1 is not the text
                    // "null" in any case and banner_2 and banner_3 are not empty; each file name
                    // is appended to IMAGE_BASE_URL.
                    if (!merchant.getString("banner_1").equalsIgnoreCase("null") && !merchant.getString("banner_2").equalsIgnoreCase("") && !merchant.getString("banner_3").equalsIgnoreCase("")) {
                        // All three puts use the company name as key, so the map ends holding only
                        // the banner_3 URL.
                        bannerMap.put(merchant.getString("company_name"), ApiEndpoints.IMAGE_BASE_URL + merchant.getString("banner_1"));
                        bannerMap.put(merchant.getString("company_name"), ApiEndpoints.IMAGE_BASE_URL + merchant.getString("banner_2"));
                        bannerMap.put(merchant.getString("company_name"), ApiEndpoints.IMAGE_BASE_URL + merchant.getString("banner_3"));
                        ArrayList<String> banners = new ArrayList<>();
                        banners.add(ApiEndpoints.IMAGE_BASE_URL + merchant.getString("banner_1"));
                        banners.add(ApiEndpoints.IMAGE_BASE_URL + merchant.getString("banner_2"));
                        banners.add(ApiEndpoints.IMAGE_BASE_URL + merchant.getString("banner_3"));
                        // One slide per banner URL, each storing its own URL under "extra".
                        for (int i = 0; i < banners.size(); i++) {
                            TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                            textSliderView.image(banners.get(i)).setScaleType(BaseSliderView.ScaleType.CenterInside);
                            Bundle b = new Bundle();
                            textSliderView.bundle(b);
                            textSliderView.getBundle().putString("extra", banners.get(i));
                            sliderLayout.addSlider(textSliderView);
                        }
                        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                        sliderLayout.setPresetIndicator(SliderLayout.IndicatorPosition.Center_Bottom);
                        sliderLayout.setCustomAnimation(new SliderAnimation());
                        // Each slide stays for 4000 ms.
                        sliderLayout.setDuration(4000);
                    } else {
                        // These three puts share one key, so the map ends with a single entry,
                        // company name to the banner3 resource string, and the loop below adds one
                        // slide captioned with the company name.
                        bannerMap.put(merchant.getString("company_name"), getString(R.string.banner1));
                        bannerMap.put(merchant.getString("company_name"), getString(R.string.banner2));
                        bannerMap.put(merchant.getString("company_name"), getString(R.string.banner3));
                        for (String name : bannerMap.keySet()) {
                            TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                            textSliderView.description(name).image(bannerMap.get(name)).setScaleType(BaseSliderView.ScaleType.CenterInside);
                            Bundle b = new Bundle();
                            textSliderView.bundle(b);
                            textSliderView.getBundle().putString("extra", name);
                            sliderLayout.addSlider(textSliderView);
                        }
                        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                        sliderLayout.setPresetIndicator(SliderLayout.IndicatorPosition.Center_Bottom);
                        sliderLayout.setCustomAnimation(new SliderAnimation());
                        sliderLayout.setDuration(4000);
                    }
                    // Company name and address fall back to empty text when the server sends
                    // "null".
                    if (merchant.getString(getString(R.string.key_companyname)).equalsIgnoreCase("null")) {
                        companyNameText.setText("");
                    } else
                        companyNameText.setText(merchant.getString(getString(R.string.key_companyname)));
                    if (merchant.getString(getString(R.string.key_address)).equalsIgnoreCase("null")) {
                        addressText.setText("");
                    } else
                        addressText.setText(merchant.getString(getString(R.string.key_address)));
                    // First and last name are joined with a space without a null check, so a
                    // missing part shows as "null".
                    ownerNameText.setText(merchant.getString(getString(R.string.key_firstname)) + " " + merchant.getString(getString(R.string.key_lastname)));

                    // An empty or "null" percentage shows "0.00 %"; otherwise at most four
                    // characters are kept, so "12.3456" shows as "12.3 %".
                    if (merchant.getString(getString(R.string.key_awarding_percent)).equalsIgnoreCase("")|| merchant.getString(getString(R.string.key_awarding_percent)).equalsIgnoreCase("null")) {
                        awardText.setText(getString(R.string.alc_award) + "\n" + "0.00 %");
                    } else {
                        awardText.setText(getString(R.string.alc_award) + "\n" + merchant.getString("awarding_percent").substring(0, Math.min(4, merchant.getString("awarding_percent").length())) + " %");
                    }
                    // Here at most five characters are kept: "10.5000" shows as "10.50 %" and
                    // "7.5" stays "7.5 %".
                    if (merchant.getString("awarding_at").equalsIgnoreCase("") ||  merchant.getString("awarding_at").equalsIgnoreCase("null")) {
                        rewardText.setText("Redeem upto\n" + "0.00 %");
                    } else {
                        rewardText.setText("Redeem upto\n" + merchant.getString("awarding_at").substring(0, Math.min(5, merchant.getString("awarding_at").length())) + " %");
                    }

                    // These values are kept in fields because the click listeners set below read
                    // them at tap time.
                    callNumber = merchant.getString(getString(R.string.key_mobile));
                    merchantLatitude = merchant.getString(getString(R.string.key_lat));
                    merchantLongitude = merchant.getString(getString(R.string.key_long));
                    website = merchant.getString(getString(R.string.website));
                    // Each element's value field is appended on its own line to the shared
                    // builder.
                    JSONArray jsonArray = dataObject.getJSONArray(getString(R.string.key_sector_attributes));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject attributeObject = jsonArray.getJSONObject(i);
                        stringBuilder.append(attributeObject.getString(getString(R.string.value))).append("\n");
                    }
                    attributesText.setText(stringBuilder.toString());
                    // Builds one line per day as "<day>: <start> - <end>", with day names taken
                    // from the response. For example, start and end both "null" give "Sunday:
                    // 00:00 - 00:00", while "12:00 AM" and "12:00 AM" give "Sunday: Closed".
                    if (!days.equals("") && !days.equals("null")) {
                        String sunday = days.getString("day[Sunday]");
                        String monday = days.getString("day[Monday]");
                        String tuesday = days.getString("day[Tuesday]");
                        String wednesday = days.getString("day[Wednesday]");
                        String thursday = days.getString("day[Thursday]");
                        String friday = days.getString("day[Friday]");
                        String saturday = days.getString("day[Saturday]");
                        String sundayStart = days.getString("start[Sunday]");
                        String mondayStart = days.getString("start[Monday]");
                        String tuesdayStart = days.getString("start[Tuesday]");
                        String wedStart = days.getString("start[Wednesday]");
                        String thurStart = days.getString("start[Thursday]");
                        String friStart = days.getString("start[Friday]");
                        String satStart = days.getString("start[Saturday]");
                        String sundayEnd = days.getString("end[Sunday]");
                        String mondayEnd = days.getString("end[Monday]");
                        String tuesdayEnd = days.getString("end[Tuesday]");
                        String wedEnd = days.getString("end[Wednesday]");
                        String thurEnd = days.getString("end[Thursday]");
                        String friEnd = days.getString("end[Friday]");
                        String satEnd = days.getString("end[Saturday]");
                        days.getString("off[Sunday]");
                        days.getString("off[Monday]");
                        days.getString("off[Tuesday]");
                        days.getString("off[Wednesday]");
                        days.getString("off[Thursday]");
                        days.getString("off[Friday]");
                        days.getString("off[Saturday]");
                        scheduleText.setText(sunday + ": " + formatHours(valueOrDefault(sundayStart) + " - " + valueOrDefault(sundayEnd)) + "\n" +
                                monday + ": " + formatHours(valueOrDefault(mondayStart) + " - " + valueOrDefault(mondayEnd)) + "\n" +
                                tuesday + ": " + formatHours(valueOrDefault(tuesdayStart) + " - " + valueOrDefault(tuesdayEnd)) + "\n" +
                                wednesday + ": " + formatHours(valueOrDefault(wedStart) + " - " + valueOrDefault(wedEnd)) + "\n" +
                                thursday + ": " + formatHours(valueOrDefault(thurStart) + " - " + valueOrDefault(thurEnd)) + "\n" +
                                friday + ": " + formatHours(valueOrDefault(friStart) + " - " + valueOrDefault(friEnd)) + "\n" +
                                saturday + ": " + formatHours(valueOrDefault(satStart) + " - " + valueOrDefault(satEnd)) + "\n"
                        );
                    }

                    // These listeners are attached only after a successful parse, so taps before
                    // the response or after a parse failure do nothing.
                    callLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + callNumber));
                            // Without the CALL_PHONE permission the tap returns without calling;
                            // no permission request is made here.
                            if (ActivityCompat
                                    .checkSelfPermission(
                                            MerchantDetailPage.this,
                                            android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                return;
                            startActivity(callIntent);
                        }
                    });
                    directionsLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Built as the resource prefix, then the user's coordinates, then
                            // "&daddr=" and the merchant's. For example, user 12.97,77.59 and
                            // merchant 13.01,77.62 give prefix + "12.97,77.59&daddr=13.01,77.62".
                            String url = getString(R.string.google_url)
                                    + latitude + "," + longitude
                                    + "&daddr=" + merchantLatitude + "," + merchantLongitude;
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_VIEW, Uri
                                    .parse(url));
                            startActivity(intent);
                        }
                    });
                    websiteLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View data) {
                            // Both an empty value and the JSON-null text "null" count as having no
                            // website. Any other value is passed to the browser, with "http://"
                            // put before it when it has no scheme.
                            if (website.equalsIgnoreCase("") || website.equalsIgnoreCase("null")) {
                                ToastHelper.showToast("No Website Available", getApplicationContext());
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(website).getScheme() == null ? Uri.parse("http://" + website) : Uri.parse(website));
                                startActivity(intent);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error, including a timeout after the retry, only closes the dialog; no
                // message is shown and the views stay unfilled.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringReq);
        // 90,000 ms timeout with one retry; the backoff multiplier of 1.0 keeps the retry timeout
        // at 90,000 ms.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_detail_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        bannerMap = new HashMap<>();
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();
        // The extra key "Merchantid" must match the caller's key exactly, including case.
        merchantId = getIntent().getStringExtra("Merchantid");
        latitude = getIntent().getStringExtra(getString(R.string.latitude));
        longitude = getIntent().getStringExtra(getString(R.string.longitude));
        itemList = new ArrayList<>();
        sliderLayout = (SliderLayout) findViewById(R.id.slider);
        scheduleText = (CustomTextView) findViewById(R.id.schedule);
        addressText = (CustomTextView) findViewById(R.id.companyaddresstxt);
        companyNameText = (CustomTextView) findViewById(R.id.companynametxt);
        ownerNameText = (CustomTextView) findViewById(R.id.companyopenaddresstxt);
        callLayout = (LinearLayout) findViewById(R.id.linearcall);
        directionsLayout = (LinearLayout) findViewById(R.id.linearlocation);
        websiteLayout = (LinearLayout) findViewById(R.id.linearwebicon);
        attributesText = (CustomTextView) findViewById(R.id.attributes);
        awardText = (CustomTextView) findViewById(R.id.award);
        messageLayout = (LinearLayout) findViewById(R.id.linearmessage);
        rewardText = (CustomTextView) findViewById(R.id.reward1);
        ratingLayout = (LinearLayout) findViewById(R.id.rating);
        locationLayout = (LinearLayout) findViewById(R.id.locationLinear);
        // The location row is hidden whenever the page is created.
        locationLayout.setVisibility(View.GONE);
        // Opens a messaging app addressed to mobileNumber with an empty body; before the response
        // arrives the number is null and the URI reads "smsto:null". A failure such as no app able
        // to handle it is shown as a long toast.
        messageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri smsUri = Uri.parse("smsto:" + mobileNumber);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(), exception.getMessage().toString(), Toast.LENGTH_LONG).show();
                    exception.printStackTrace();
                }
            }
        });
        ratingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog(MerchantDetailPage.this);
            }
        });
        // Details are fetched once per onCreate; nothing else in this class calls
        // loadMerchantDetails.
        loadMerchantDetails();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the page, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the id from the same intent but triggers no reload, so the value only matters
        // to a later loadMerchantDetails call.
        merchantId = getIntent().getStringExtra("Merchantid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same re-read as onRestart; the page content is not refreshed here.
        merchantId = getIntent().getStringExtra("Merchantid");
    }

}
