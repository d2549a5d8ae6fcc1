/*
 * Shows the wallet balance and a grid of recharge and bill-payment tiles, and routes each tap to
 * the screen for that service. On creation the activity binds its views, sets one click listener
 * for every tile, then calls fetchWalletBalance. That call sends an authenticated GET request and
 * writes the balance into the header text. It also fills the static city, referralCode and
 * kycVerified fields, which onClick reads before it opens the send or receive money screens. The
 * language code read from Dashboard is passed to AppController before the views are bound.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView sendImage, receiveImage;
    private CustomTextView walletBalance;
    private ProgressDialog progressDialog;
    /**
     * Read once when the activity is built; fetchWalletBalance sends its GET request to this
     * address.
     */
    private String webURL = ApiEndpoints.walletBalanceUrl;
    private CustomTextView mobileLabel, dthLabel, landlineLabel, electricityLabel, datacardLabel, insuranceLabel, gasLabel, broadbandLabel, metroLabel, sendLabel, receiveLabel, balanceLabel;
    /**
     * These fields are static, so they are shared across instances and can be read by other
     * classes. They stay null until a balance response parses, and until then onClick treats KYC
     * as unverified.
     */
    public static String city;
    public static String referralCode;
    public static String kycVerified;
    /**
     * Every tile in this list and below gets this activity as its click listener in onCreate, and
     * onClick tells the tiles apart by view id.
     */
    public LinearLayout electricityLayout;
    public LinearLayout mobileLayout;
    public LinearLayout dthLayout;
    public LinearLayout gasLayout;
    public LinearLayout landlineLayout;
    public LinearLayout datacardLayout;
    public LinearLayout insuranceLayout;
    public LinearLayout broadbandLayout;
    public LinearLayout metroLayout;

    /**
     * Sends one request and returns at once; the UI and the static user fields are updated later
     * in the response callback. It needs walletBalance to be bound first, which is why onCreate
     * calls it last.
     */
    public void fetchWalletBalance() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        // Replacing the content view swaps the stock title and message for a custom layout. The
        // transparent background removes the dialog frame around that layout.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest balanceRequest = new StringRequest(Request.Method.GET, webURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the body is not valid
                // JSON.
                progressDialog.dismiss();
                try {
                    // The body is expected to hold a data object, with the amount directly inside
                    // data and the city, referral code and KYC values in a user object nested in
                    // data. Every key name comes from a string resource, not a literal.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject(getString(R.string.data));
                    JSONObject userObject = dataObject.getJSONObject(getString(R.string.user));
                    String balance = dataObject.getString(getString(R.string.amount));
                    // Each static field is assigned in turn, so a missing key stops the work
                    // partway. For example, if the referral code key is absent, city is already
                    // updated, but kycVerified and the balance text keep their old values.
                    city = userObject.getString(getString(R.string.key_city));
                    referralCode = userObject.getString(getString(R.string.user_referral_code));
                    kycVerified = userObject.getString(getString(R.string.key_kycverified));
                    // The amount string is shown exactly as received, with no number formatting.
                    walletBalance.setText(balance);
                } catch (JSONException e) {
                    // A parse failure is only printed; the user sees no message and the balance
                    // text stays as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only close the dialog. The balance is left blank and
                // kycVerified stays null.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The session token from Dashboard is sent under a header name taken from a string
                // resource.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(balanceRequest);
        // Volley's DefaultRetryPolicy with a 90 second timeout, one retry and a backoff multiplier
        // of 1.0, so the retry also waits up to 90 seconds.
        balanceRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));

    }

    @Override
    public void onClick(View v) {
        // Stays null for every branch that shows only a toast, and the check at the end then skips
        // startActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.sendmoney:
                // KYC counts as unverified when the value is null, empty, or the text "null" in
                // any letter case. Only a value outside those cases opens the transfer screen.
                if (kycVerified == null || kycVerified.equalsIgnoreCase("null") || kycVerified.equalsIgnoreCase("")) {
                    ToastHelper.showToast(R.string.kyc_not_verified, getApplicationContext());
                } else {
                    intent = new Intent(this, SendALC.class);
                }
                break;
            case R.id.receivemoney:
                if (kycVerified == null || kycVerified.equalsIgnoreCase("null") || kycVerified.equalsIgnoreCase("")) {
                    ToastHelper.showToast(R.string.kyc_not_verified, getApplicationContext());
                } else {
                    intent = new Intent(this, ReceiveALC.class);
                }
                break;
            case R.id.linearmobile:
                intent = new Intent(this, SelectProvider.class);
                // Only the mobile tile passes a service type, the value "1", to SelectProvider.
                intent.putExtra(getString(R.string.servicetype), "1");
                break;
            case R.id.lineardth:
                intent = new Intent(this, SelectDTHServiceProvide.class);
                break;
            case R.id.linearlandline:
                intent = new Intent(this, LandlineActivity.class);
                break;
            case R.id.linearlandlinebill:
                intent = new Intent(this, LandlineBillPay.class);
                break;
            case R.id.electricitylinear:
                intent = new Intent(this, ElectricityBillPay.class);
                break;
            case R.id.lineardatacard:
                intent = new Intent(this, DatacardActivity.class);
                break;
            case R.id.linearinsurance:
                intent = new Intent(this, InsuranceProvider.class);
                break;
            // Broadband and metro share one branch, which only shows a coming-soon toast.
            case R.id.linearbroadband:
            case R.id.linearmetro:
                ToastHelper.showToast(R.string.comming_soon, getApplicationContext());
                break;
            case R.id.gaslinearlayout:
                intent = new Intent(this, GasBillPayment.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Runs after the toolbar setup and before any views are bound.
        new ActivityHelper(this).init();

        // Defaults to English, and only "hi" or "gu" in any letter case are passed on. For
        // example, "GU" becomes "gu", while "ta" falls back to "en".
        String language = "en";
        if (Dashboard.languageCode.equalsIgnoreCase("hi")) {
            language = "hi";
        } else if (Dashboard.languageCode.equalsIgnoreCase("gu")) {
            language = "gu";
        }
        AppController.setLocale(language);
        // The connectivity check only warns the user; the code below still binds the views and
        // sends the balance request.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetConnected = networkInfo != null && networkInfo.isConnected();
        if (!isNetConnected) {
            ToastHelper.showToast(R.string.check_netconnection, getApplicationContext());
        }

        sendImage = (ImageView) findViewById(R.id.sendmoney);
        receiveImage = (ImageView) findViewById(R.id.receivemoney);
        walletBalance = (CustomTextView) findViewById(R.id.walletbalance);
        mobileLayout = (LinearLayout) findViewById(R.id.linearmobile);
        dthLayout = (LinearLayout) findViewById(R.id.lineardth);
        electricityLayout = (LinearLayout) findViewById(R.id.electricitylinear);
        gasLayout = (LinearLayout) findViewById(R.id.gaslinearlayout);
        landlineLayout = (LinearLayout) findViewById(R.id.linearlandline);
        datacardLayout = (LinearLayout) findViewById(R.id.lineardatacard);
        insuranceLayout = (LinearLayout) findViewById(R.id.linearinsurance);
        broadbandLayout = (LinearLayout) findViewById(R.id.linearbroadband);
        metroLayout = (LinearLayout) findViewById(R.id.linearmetro);

        mobileLabel = (CustomTextView) findViewById(R.id.mobile);
        dthLabel = (CustomTextView) findViewById(R.id.dth);
        landlineLabel = (CustomTextView) findViewById(R.id.landline);
        electricityLabel = (CustomTextView) findViewById(R.id.electricity);
        datacardLabel = (CustomTextView) findViewById(R.id.datacard);
        insuranceLabel = (CustomTextView) findViewById(R.id.insurance);
        gasLabel = (CustomTextView) findViewById(R.id.gas);
        broadbandLabel = (CustomTextView) findViewById(R.id.broadband);
        metroLabel = (CustomTextView) findViewById(R.id.metro);
        sendLabel = (CustomTextView) findViewById(R.id.send);
        receiveLabel = (CustomTextView) findViewById(R.id.receive);
        balanceLabel = (CustomTextView) findViewById(R.id.balance);

        sendImage.setOnClickListener(this);
        receiveImage.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        dthLayout.setOnClickListener(this);
        electricityLayout.setOnClickListener(this);
        gasLayout.setOnClickListener(this);
        landlineLayout.setOnClickListener(this);
        // The landline bill tile has no field, so its listener is set straight on the looked-up
        // view.
        findViewById(R.id.linearlandlinebill).setOnClickListener(this);
        datacardLayout.setOnClickListener(this);
        insuranceLayout.setOnClickListener(this);
        broadbandLayout.setOnClickListener(this);
        metroLayout.setOnClickListener(this);
        // Called after every view lookup, so the response callback can write into walletBalance.
        fetchWalletBalance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home closes the screen, but the result still comes from the superclass rather than
            // true.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
