/*
 * Starts a password reset from a mobile number and a country. onCreate seeds the country spinner
 * with a placeholder, wires the buttons and calls loadCountries, which fills the spinner from the
 * server. A reset tap checks that a country other than the placeholder is chosen and that the
 * number has at least 10 characters. checkMobile then asks the server whether the number is
 * registered, and only a true answer calls sendOtpAndProceed, which requests an OTP and opens
 * PassWordOTPVerificationActivity with the number and country id. Each request reassigns the
 * shared progressDialog field, and every callback path dismisses the dialog of the latest request.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.TextInputFilter;
import com.torvonex.app.util.ToastHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {

    CustomEditText mobileInput;
    CustomButton resetPasswordButton,loginButton,registerButton;
    /**
     * Holds whichever dialog was shown last. Each request method replaces it before queuing, and
     * checkMobile dismisses its own dialog before sendOtpAndProceed shows the next one.
     */
    public ProgressDialog progressDialog;
    private Spinner countrySpinner;
    /**
     * Spinner rows in order: index 0 is the placeholder added in onCreate, then one "name
     * (mobile_code)" string per loaded country.
     */
    private ArrayList<String> countryNames;
    /**
     * Maps each country id to the same display string appended to countryNames, with the
     * placeholder stored under id "0".
     */
    private HashMap<String, String> countryMap;
    /**
     * Set inside sendOtpAndProceed's getParams, which Volley calls while building the body before
     * any response arrives, and then read in that request's success handler.
     */
    private String countryId;
    private String otpUrl = ApiEndpoints.FORGOT_PASSWORD_URL;

    /**
     * Posts the typed number with type "cash" to the check-mobile endpoint. A true data.status
     * hands over to sendOtpAndProceed, false shows an invalid-number toast, and a network error
     * only dismisses the dialog, with no message.
     */
    private void checkMobile(){
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.otp_generating));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.CHECK_MOBILE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ForgetPassword", "onResponse: " + response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // status is read inside the data object, so a reply missing either one throws
                    // JSONException and reaches the try-later toast below.
                    Boolean registered = responseObject.getJSONObject(getString(R.string.data)).getBoolean(getString(R.string.status));
                    if (registered) {
                        progressDialog.dismiss();
                        sendOtpAndProceed();

                    } else {
                        progressDialog.dismiss();
                        ToastHelper.showToast("Please Enter Valid Mobile Number", getApplicationContext());
                    }

                } catch (JSONException e) {
                    Log.e("ForgetPassword", "onErrorResponse: "+e.getMessage() );
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ForgetPassword", "onErrorResponse: "+error.getMessage() );
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", mobileInput.getText().toString());
                params.put("type","cash");
                Log.e("ForgetPassword", "getParams: "+params.toString() );
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // One retry with backoff multiplier 1: Volley doubles the timeout for the retry, so the
        // first attempt waits up to 90 s and the second up to 180 s before the error listener
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                1, 1f));

    }


    /**
     * Shows a loading dialog and GETs the country list, handing data's countries array to
     * populateCountries when success is true.
     */
    private void loadCountries() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), "Loading...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.COUNTRIES_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so a malformed body that
                            // throws below still closes it.
                            progressDialog.dismiss();
                            JSONObject responseObject = new JSONObject(response);
                            // Countries are added only when "success" is true. Otherwise the
                            // spinner gets no adapter, so nothing is selected.
                            if (responseObject.getBoolean(getString(R.string.success))) {
                                JSONArray countriesArray = responseObject.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.key_countries));
                                populateCountries(countriesArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }
        );
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
        // No retries here, so one 90 s attempt. A failure only dismisses the dialog, which leaves
        // the spinner with no adapter, so nothing is selected.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                0, 1f));
    }

    /**
     * Turns each country object into "name (mobile_code)", stores it under the object's id in
     * countryMap and appends it after the placeholder. For example, name India with mobile_code
     * +91 gives "India (+91)". An object missing any field is skipped by its own catch, so the
     * rest still load. The adapter is set once after the loop, so the spinner starts on the
     * placeholder at row 0.
     */
    private void populateCountries(JSONArray countriesArray) {


        for (int i = 0; i < countriesArray.length(); i++) {
            try {
                JSONObject country = countriesArray.getJSONObject(i);
                String countryName = country.getString("name") + " (" + country.getString("mobile_code") + ")";
                // A repeated id replaces the earlier map entry, while countryNames keeps both
                // strings.
                countryMap.put(country.getString(getString(R.string.key_id)), countryName);
                countryNames.add(countryName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.item, countryNames);
        countrySpinner.setAdapter(countryAdapter);

    }



    /**
     * Posts the number and the chosen country id to request an OTP. On a true data.status it
     * toasts, passes the mobile number and countryId as extras to PassWordOTPVerificationActivity
     * and finishes, so Back does not return here. False gives the invalid-number toast, a parse
     * failure gives the try-later toast, and a network error only dismisses the dialog.
     */
    public void sendOtpAndProceed() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.otp_generating));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        StringRequest request = new StringRequest(Request.Method.POST, otpUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("ForgetPassword", "onResponse: " + response);
                    JSONObject otpSendjsonObject = new JSONObject(response);
                    Boolean otpSendStatus = otpSendjsonObject.getJSONObject(getString(R.string.data)).getBoolean(getString(R.string.status));
                    if (otpSendStatus) {
                        progressDialog.dismiss();
                        ToastHelper.showToast(getString(R.string.otp_sent_tonumber), getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), PassWordOTPVerificationActivity.class);
                        intent.putExtra(getString(R.string.mobile), mobileInput.getText().toString());
                        intent.putExtra(getString(R.string.countryid), countryId);

                        startActivity(intent);
                        finish();
                    } else {
                        progressDialog.dismiss();
                        ToastHelper.showToast("Please Enter Valid Mobile Number", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                for (Map.Entry<String, String> entry : countryMap.entrySet()) {
                    if (entry.getValue() == countrySpinner.getSelectedItem().toString()) {
                        countryId = entry.getKey();
                    }
                }
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.key_mobile), mobileInput.getText().toString());
                params.put(getString(R.string.key_country_id), countryId);
                Log.e("ForgetPassword", "getParams: "+params.toString() );

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // Same timing as checkMobile: up to 90 s, then one retry of up to 180 s.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                1, 1f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_forget_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mobileInput=(CustomEditText) findViewById(R.id.et_mob);
        mobileInput.setFilters(new InputFilter[]{new TextInputFilter()
        });
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();

        resetPasswordButton=(CustomButton)findViewById(R.id.btn_res_pass);
        resetPasswordButton.setFilters(new InputFilter[]{new TextInputFilter()
        });
        loginButton=(CustomButton)findViewById(R.id.btn_login);
        registerButton=(CustomButton)findViewById(R.id.btn_reg);

        countrySpinner = (Spinner) findViewById(R.id.country_spinner);

        // Both collections must exist before loadCountries runs, since its response handler
        // appends to them. The placeholder is added first so it becomes row 0.
        countryNames = new ArrayList<>();
        countryMap = new HashMap<>();
        countryNames.add(getString(R.string.select_country));

        countryMap.put("0", getString(R.string.select_country));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is still selected, so no country has been chosen. The error is
                // shown on the spinner's selected view, and the text is replaced until the
                // selection changes. With no country list loaded there is no row to mark, so
                // the same message is a toast.
                if (countrySpinner.getSelectedItem() == null) {
                    ToastHelper.showToast(getString(R.string.country_notselected), getApplicationContext());
                }
                else if(countrySpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_country))){
                    TextView spinnerText = (TextView) countrySpinner.getSelectedView();
                    spinnerText.setError("");
                    spinnerText.setTextColor(Color.RED);//just to highlight that this is an error
                    spinnerText.setText(getString(R.string.country_notselected));
                }
                else {
                    // An empty entry gets one message and under 10 characters gets another. Only
                    // 10 or more characters reach checkMobile.
                    if (mobileInput.getText().toString().equalsIgnoreCase("")) {
                        mobileInput.setError(getString(R.string.kyc_num));
                    }
                    else if(mobileInput.getText().length()<10){
                        mobileInput.setError(getString(R.string.enter_valid_phone));
                    }
                    else {
                        checkMobile();
                    }
                }

            }
        });


        // Login and register each finish this screen after starting the next one, so Back from
        // there skips it.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPassword.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPassword.this, RegisterActivity.class);
                startActivity(intent);
                finish();

            }
        });




        // Called last, after the collections, spinner and listeners are set up, since its response
        // fills countryNames and countryMap and sets the spinner's adapter.
        loadCountries();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like the Back key, and any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();   // close this activity and return to preview activity (if there is any)
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs for touches that no child view consumed. It hides the soft keyboard of whichever view
     * has focus, and returning true marks the event handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return true;
    }

}
