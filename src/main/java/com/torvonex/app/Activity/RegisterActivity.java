/*
 * Runs the sign-up screen: it collects name, email, phone, password, an optional referral code and
 * a country, state and city from three chained spinners, then posts them to the register endpoint.
 * Countries load once from initViews. Picking a country fetches its states, and picking a state
 * fetches its cities. Each list is kept twice: as a display list for its spinner and as an
 * id-to-label map that the selection handlers scan to recover the chosen id. Phone and email are
 * checked against the server when their fields lose focus, and onClick validates the form in a
 * fixed order before registerUser runs, which on success calls sendOtp and opens
 * OTPVerificationActivity with mobile and countryId.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.ShowHidePassword.ShowHidePasswordEditText;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.TextInputFilter;
import com.torvonex.app.util.ToastHelper;
import com.torvonex.app.util.ValidationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the register button, the referral link, the login link and the
 * terms text, all wired up in initViews.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shared by registerUser, the city loader and sendOtp. Each one assigns a new dialog here, so
     * a later dismiss() closes whichever dialog was assigned last.
     */
    ProgressDialog progressDialog;
    CustomEditText firstNameEditText, lastNameEditText, emailEditText, phoneEditText,
            referralEditText;
    ShowHidePasswordEditText passwordEditText;
    Spinner countrySpinner, citySpinner, stateSpinner;
    /**
     * Display lists that back the spinner adapters; index 0 of each holds a "select …"
     * placeholder.
     */
    ArrayList<String> countryNames, cityNames, stateNames;
    /**
     * Maps server id to display label. Lookups run in reverse: the handlers scan the entries for
     * the selected label and take its key.
     */
    HashMap<String, String> countryMap, cityMap, stateMap;
    RelativeLayout textLayout;
    CustomTextView haveReferralText, alreadyText, termsText;
    LinearLayout applyReferralLayout;
    CheckBox termsCheckBox;
    boolean termsUnchecked = true;
    /**
     * termsAccepted holds "0" or "1" and follows the terms checkbox. countryId, stateId and cityId
     * are filled by the spinner handlers and by registerUser's getParams, and sendOtp reads mobile
     * and countryId from here.
     */
    String mobile, countryId, stateId, cityId, termsAccepted = "0";
    CustomButton registerButton;


    /**
     * On blur, the server check runs only when the text is exactly 10 characters. For example, 9
     * digits sets the invalid_mobile error and sends nothing.
     */
    private void setPhoneFocusListener() {
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // setEnabled(true) leaves the field editable so the user can correct the
                    // number.
                    if (phoneEditText.getText().length() != 10) {
                        phoneEditText.setError(getString(R.string.invalid_mobile));
                        phoneEditText.setEnabled(true);
                    } else {

                        checkPhoneExists();
                    }
                }
            }
        });
    }

    /**
     * On blur, only an empty field is rejected here. Email format is checked later, when the
     * register button is tapped.
     */
    private void setEmailFocusListener() {
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (emailEditText.getText().length() == 0) {
                        emailEditText.setError(getString(R.string.invalid_email));
                        emailEditText.setEnabled(true);

                    } else {
                        checkEmailExists();
                    }
                }
            }
        });
    }

    /**
     * Reads the form, shows a progress dialog and posts the registration. The outcome is handled
     * in the listeners: success leads on to OTP, and a failed status shows the server's
     * referral-code error.
     */
    private void registerUser() {
        // Kept in a field, not a local, because sendOtp and the OTP screen's bundle read it after
        // this method returns.
        mobile = phoneEditText.getText().toString();
        final String password, email, firstname, lastname, referralCode;
        password = passwordEditText.getText().toString().trim();
        email = emailEditText.getText().toString().trim();
        firstname = firstNameEditText.getText().toString().trim();
        lastname = lastNameEditText.getText().toString().trim();
        referralCode = referralEditText.getText().toString().trim();

        // The custom layout plus a transparent window background leave only the layout's content
        // visible over the form.
        progressDialog = ProgressDialog.show(RegisterActivity.this, getString(R.string.please_wait), getString(R.string.user_register));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest registerRequest = new StringRequest(Request.Method.POST, ApiEndpoints.REGISTER,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("RegisterActivity", "onResponse: " + response);
                    try {
                        // The expected response shape is an object whose data member has a boolean
                        // status. Any other shape throws JSONException and ends in the catch,
                        // which only closes the dialog.
                        JSONObject jsonObjectData = new JSONObject(response).getJSONObject(getString(R.string.data));

                        if (jsonObjectData.getBoolean(getString(R.string.status))) {
                            phoneEditText.getText().clear();
                            lastNameEditText.getText().clear();
                            firstNameEditText.getText().clear();
                            emailEditText.getText().clear();
                            passwordEditText.getText().clear();
                            referralEditText.getText().toString();

                            ToastHelper.showToast(R.string.register_success, getApplicationContext());

                            // sendOtp sends mobile and countryId. Both are already set at this
                            // point, by this method and by getParams below. This dialog is closed
                            // first, since sendOtp puts its own in progressDialog.
                            progressDialog.dismiss();
                            sendOtp();


                            // The OTP screen receives the mobile number and country id under keys
                            // taken from string resources.
                            Intent intent = new Intent(RegisterActivity.this, OTPVerificationActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.mobile), mobile);
                            bundle.putString(getString(R.string.country), countryId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // finish() takes the register screen off the back stack, so back from
                            // OTP verification does not return to the form.
                            finish();

                            progressDialog.dismiss();
                        } else {
                            // The failure path expects data.errors.referral_code to be a non-empty
                            // array. If that member is missing, the JSONException is caught and
                            // the dialog is closed with no message shown.
                            JSONArray jsonArrayErrors = jsonObjectData.getJSONObject("errors").
                                    getJSONArray("referral_code");
                            String strReferral = jsonArrayErrors.get(0).toString();
                            referralEditText.setError(strReferral);
                            progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        progressDialog.dismiss();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network or HTTP failures show a generic retry message.
                    ValidationUtils.showMessage(getApplicationContext(), getString(R.string.try_latter));
                    progressDialog.dismiss();
                }
            }) {

            // Volley calls getParams when it builds the POST body, so the city and country ids are
            // resolved at send time from whatever the spinners show then.
            @Override
            protected Map<String, String> getParams() {

                // Resolve the ids of the selected city and country
                for (Map.Entry<String, String> k : cityMap.entrySet()) {
                    if (k.getValue() == citySpinner.getSelectedItem().toString()) {
                        cityId = k.getKey();
                    }
                }
                for (Map.Entry<String, String> k : countryMap.entrySet()) {
                    if (k.getValue() == countrySpinner.getSelectedItem().toString()) {
                        countryId = k.getKey();
                    }
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put(getString(R.string.key_mobile), mobile);
                params.put(getString(R.string.key_password), password);
                params.put(getString(R.string.key_email), email);
                params.put(getString(R.string.key_firstname), firstname);
                params.put(getString(R.string.key_lastname), lastname);
                params.put(getString(R.string.key_referralcode), referralCode);
                params.put(getString(R.string.key_country), countryId);
                // stateId is not recomputed here; it is the value last set by the state spinner's
                // handler.
                params.put(getString(R.string.key_state), stateId);
                params.put(getString(R.string.key_city), cityId);
                // A constant type field is sent with every registration.
                params.put("type", "register");
                Log.e("RegisterActivity", "getParams: " + params.keySet());
                return params;
            }
        };

        // The request is queued through AppController, with a 90000 ms timeout, zero retries and a
        // backoff multiplier of 1.
        AppController.getInstance().addToRequestQueue(registerRequest);
        registerRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
    }

    /**
     * Fetches the country list once and fills the country spinner. Error responses are ignored,
     * and any entry that fails to parse is skipped.
     */
    private void loadCountries() {


        StringRequest countriesRequest = new StringRequest(Request.Method.GET, ApiEndpoints.COUNTRIES_URL,
            new Response.Listener<String>() {

                // A JSONException on one entry skips only that entry, and the loop goes on with
                // the next.
                private void addCountries(JSONArray jsonArrayCountries) {
                    for (int i = 0; i < jsonArrayCountries.length(); i++) {
                        String countryLabel = null;
                        try {
                            JSONObject jsonObject = jsonArrayCountries.getJSONObject(i);
                            // For example, name "Chile" with mobile_code "+56" becomes the label
                            // "Chile (+56)", which is what the spinner shows and what the map
                            // stores.
                            countryLabel = jsonObject.getString("name") + " (" + jsonObject.getString("mobile_code") + ")";

                            // The same countryLabel string is stored as the map value and added to
                            // the spinner list. The selection lookups compare by reference, so
                            // they rely on it being the identical object.
                            countryMap.put(jsonObject.getString(getString(R.string.key_id)), countryLabel);
                            countryNames.add(countryLabel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter wraps countryNames directly. Its first row is the placeholder
                    // that initViews added before calling this method.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(RegisterActivity.this,
                            R.layout.item, RegisterActivity.this.countryNames);
                    countrySpinner.setAdapter(dataAdapter);
                }

                @Override
                public void onResponse(String response) {
                    Log.e("RegisterActivity", "onResponse: " + response);
                    try {
                        JSONObject jsonObjectData = new JSONObject(response);
                        // The list is filled only when success is true. Otherwise the spinner
                        // gets no adapter, and network errors are silently ignored.
                        if (jsonObjectData.getBoolean(getString(R.string.success))) {
                            // Countries are read from data, under the array key given by the
                            // countries string resource.
                            JSONArray jsonArrayCountries = jsonObjectData.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.countries));
                            addCountries(jsonArrayCountries);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        // Unlike the other requests, this one goes to a new Volley queue created here, not to
        // AppController's queue.
        Volley.newRequestQueue(getApplicationContext()).add(countriesRequest);
        countriesRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
    }

    /**
     * Looks up every view, so it must run after setContentView. It then sets up the lists,
     * listeners and input filters, starts the country load, and chains the three spinners: country
     * selection loads states, and state selection loads cities.
     */
    public void initViews() {
        textLayout = (RelativeLayout) findViewById(R.id.textlayout);
        applyReferralLayout = (LinearLayout) findViewById(R.id.applyrefferal);
        haveReferralText = (CustomTextView) findViewById(R.id.haverefferal);
        alreadyText = (CustomTextView) findViewById(R.id.already);
        firstNameEditText = (CustomEditText) findViewById(R.id.et_reg_firstname);
        lastNameEditText = (CustomEditText) findViewById(R.id.et_reg_lastname);
        emailEditText = (CustomEditText) findViewById(R.id.et_reg_email);
        phoneEditText = (CustomEditText) findViewById(R.id.et_reg_ph);
        passwordEditText = (ShowHidePasswordEditText) findViewById(R.id.et_reg_pass);
        referralEditText = (CustomEditText) findViewById(R.id.et_reg_referral);
        registerButton = (CustomButton) findViewById(R.id.btn_register);
        termsText = (CustomTextView) findViewById(R.id.txt_sware);
        termsCheckBox = (CheckBox) findViewById(R.id.chk_oauth);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        citySpinner = (Spinner) findViewById(R.id.city_spinner);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);


        countryNames = new ArrayList<String>();
        countryMap = new HashMap<>();

        stateNames = new ArrayList<>();
        stateMap = new HashMap<>();

        cityNames = new ArrayList<>();
        cityMap = new HashMap<>();

        // setFilters replaces any filters the layout declared, so TextInputFilter is the only
        // filter on each of these fields.
        firstNameEditText.setFilters(new InputFilter[]{new TextInputFilter()});
        phoneEditText.setFilters(new InputFilter[]{new TextInputFilter()});
        emailEditText.setFilters(new InputFilter[]{new TextInputFilter()});
        lastNameEditText.setFilters(new InputFilter[]{new TextInputFilter()});
        referralEditText.setFilters(new InputFilter[]{new TextInputFilter()});
        passwordEditText.setFilters(new InputFilter[]{new TextInputFilter()});

        registerButton.setOnClickListener(this);
        // The referral input stays hidden until the "have referral" text is tapped.
        applyReferralLayout.setVisibility(View.GONE);
        haveReferralText.setOnClickListener(this);
        alreadyText.setOnClickListener(this);
        termsText.setOnClickListener(this);

        // The placeholder goes in both the list and the map, with the id "0", so it is row 0 of
        // the country spinner.
        countryNames.add(getResources().getString(R.string.select_country));
        countryMap.put("0", getResources().getString(R.string.select_country));

        // This anonymous listener, not the activity's own onCheckedChanged, is the one that drives
        // termsAccepted, which onClick checks before registering.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    termsAccepted = "1";
                } else {
                    termsAccepted = "0";
                }
            }
        });

        setPhoneFocusListener();
        setEmailFocusListener();

        // This is asynchronous; the spinner gets its adapter only when a successful response
        // arrives.
        loadCountries();

        // Each selection, placeholder included, resolves countryId and requests that country's
        // states.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override

            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // The selected view can be null, so it is styled only when present: padding and a
                // leading country icon.
                if (selectedItemView != null) {
                    selectedItemView.setPadding(10, 10, 10, 10);
                    TextView tv = (TextView) selectedItemView;
                    tv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.countrynew), null, null, null);
                    tv.setCompoundDrawablePadding(20);
                }

                // Same reverse lookup as in registerUser. If the label matches no entry, countryId
                // keeps its earlier value and that value goes into the states URL.
                for (Map.Entry<String, String> k : countryMap.entrySet()) {
                    if (k.getValue() == countrySpinner.getSelectedItem().toString()) {
                        countryId = k.getKey();
                    }
                }
                // The country id is appended straight onto the STATES base URL.
                StringRequest statesRequest = new StringRequest(Request.Method.GET, ApiEndpoints.STATES + countryId,
                    new Response.Listener<String>() {

                        // Appends each parsed state to the current list and map, then hands the
                        // list to a new adapter.
                        private void addStates(JSONArray jsonArrayStates) {
                            for (int i = 0; i < jsonArrayStates.length(); i++) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = jsonArrayStates.getJSONObject(i);

                                    stateNames.add(jsonObject.getString(getString(R.string.name)));
                                    stateMap.put(jsonObject.getString(getString(R.string.key_id)), jsonObject.getString(getString(R.string.name)));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(RegisterActivity.this,
                                    R.layout.item, RegisterActivity.this.stateNames);

                            stateSpinner.setAdapter(dataAdapter);

                            // A fresh list replaces stateNames after the adapter takes the old
                            // one, so the next country's response builds a new list instead of
                            // adding to the rows on screen.
                            stateNames = new ArrayList<String>();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The placeholder is added before parsing so it becomes row 0,
                                // ahead of the server's states.
                                stateNames.add(getString(R.string.select_state));
                                stateMap.put("0", getString(R.string.select_state));

                                JSONObject jsonObjectData = new JSONObject(response);
                                if (jsonObjectData.getBoolean(getString(R.string.success))) {
                                    JSONArray jsonArrayStates = jsonObjectData.getJSONObject(getString(R.string.data)).
                                            getJSONArray(getString(R.string.key_state));
                                    addStates(jsonArrayStates);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });

                AppController.getInstance().addToRequestQueue(statesRequest);
                statesRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each selection resolves stateId and loads that state's cities behind a blocking dialog.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                if (selectedItemView != null) {
                    selectedItemView.setPadding(10, 10, 10, 10);
                    TextView tv = (TextView) selectedItemView;
                    tv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.statenew), null, null, null);
                    tv.setCompoundDrawablePadding(20);
                }

                for (Map.Entry<String, String> k : stateMap.entrySet()) {
                    if (k.getValue() == stateSpinner.getSelectedItem().toString()) {
                        stateId = k.getKey();
                    }
                }

                // The two false arguments mean indeterminate=false and cancelable=false, so back
                // cannot close this dialog; only the cities request's listeners do.
                progressDialog = ProgressDialog.show(RegisterActivity.this, getString(R.string.please_wait), getString(R.string.loading), false, false);
                progressDialog.setContentView(R.layout.progress_fragment_dialog);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The state id is appended straight onto the CITIES base URL.
                StringRequest citiesRequest = new StringRequest(Request.Method.GET, ApiEndpoints.CITIES + stateId,
                    new Response.Listener<String>() {
                        private void addCities(JSONArray jsonArrayCities) {
                            for (int i = 0; i < jsonArrayCities.length(); i++) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = jsonArrayCities.getJSONObject(i);

                                    cityNames.add(jsonObject.getString(getString(R.string.name)));
                                    cityMap.put(jsonObject.getString(getString(R.string.key_id)), jsonObject.getString(getString(R.string.name)));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(RegisterActivity.this,
                                    R.layout.item, RegisterActivity.this.cityNames);

                            citySpinner.setAdapter(dataAdapter);

                            // Same swap as for states: the next response fills a new list instead
                            // of the one the adapter is showing.
                            cityNames = new ArrayList<String>();
                        }

                        @Override
                        public void onResponse(String response) {
                            // Dismissing before parsing closes the dialog even when the body is
                            // not valid JSON.
                            progressDialog.dismiss();
                            try {
                                // Same placeholder-first order as the states list.
                                cityNames.add(getString(R.string.select_city));
                                cityMap.put("0", getString(R.string.select_city));

                                JSONObject jsonObjectData = new JSONObject(response);
                                if (jsonObjectData.getBoolean(getString(R.string.success))) {
                                    JSONArray jsonArrayCities = jsonObjectData.getJSONObject(getString(R.string.data)).
                                            getJSONArray(getString(R.string.citie));
                                    addCities(jsonArrayCities);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.dismiss();
                        }
                    });

                AppController.getInstance().addToRequestQueue(citiesRequest);
                citiesRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The city handler only styles the selected row, with the same icon as the state spinner.
        // cityId is resolved later, in registerUser's getParams.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override

            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                if (selectedItemView != null) {
                    selectedItemView.setPadding(10, 10, 10, 10);
                    TextView tv = (TextView) selectedItemView;
                    tv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.statenew), null, null, null);
                    tv.setCompoundDrawablePadding(20);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Posts the current email to the server and marks the field when the reply's data.status does
     * not equal the key_true string, compared without case. Network errors and unparsable replies
     * leave the field unchanged.
     */
    public void checkEmailExists() {
        // Request tag
        String requestTag = "req_emailever_user";
        StringRequest strReq = new StringRequest(Request.Method.POST,
            ApiEndpoints.CHECK_EMAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObjectData = jsonObject.getJSONObject(getString(R.string.data));
                    // Status is read with getString, so it is compared as text, while sendOtp
                    // reads its status as a boolean.
                    String status = jsonObjectData.getString(getString(R.string.status));
                    if (!status.equalsIgnoreCase(getString(R.string.key_true))) {
                        emailEditText.setError(getString(R.string.email_exists));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The text is read when Volley builds the body, so it reflects the field at send
                // time.
                String email = emailEditText.getText().toString();
                params.put(getString(R.string.key_email), email);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, requestTag);
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
    }

    /**
     * Works like checkEmailExists, but for the mobile number: a status other than key_true marks
     * the phone field as already registered.
     */
    public void checkPhoneExists() {
        // Request tag

        String requestTag = "req_phonever_user";
        StringRequest strReq = new StringRequest(Request.Method.POST,
            ApiEndpoints.CHECK_MOBILE_URL,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonObjectData = jsonObject.getJSONObject(getString(R.string.data));
                        String status = jsonObjectData.getString(getString(R.string.status));
                        if (!status.equalsIgnoreCase(getString(R.string.key_true))) {
                            phoneEditText.setError(getString(R.string.number_already_exists));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                String phoneNo = phoneEditText.getText().toString();
                params.put(getString(R.string.key_mobile), phoneNo);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, requestTag);
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
    }

    /**
     * Shows its own progress dialog and asks the server to generate an OTP for mobile and
     * countryId, then shows a toast with the outcome.
     */
    public void sendOtp() {
        progressDialog = ProgressDialog.show(this, "Please wait", "Otp is Generating");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The request goes to ApiEndpoints.generateOtpUrl.
        StringRequest strReq = new StringRequest(Request.Method.POST,
            ApiEndpoints.generateOtpUrl, new Response.Listener<String>() {
            // Holds the most recent toast from this listener.
            private Toast toast;

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    // A status of true shows the "sent" toast; false shows "Try Again..". Both
                    // branches close the dialog first.
                    boolean status = jsonObjectData.getBoolean("status");
                    if (status) {
                        progressDialog.dismiss();
                        toast = Toast.makeText(getApplicationContext(), "OTP Sent to your number..", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        progressDialog.dismiss();
                        toast = Toast.makeText(getApplicationContext(), "Try Again..", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Literal keys are used here, unlike the resource-based keys in registerUser.
                params.put("mobile_no", mobile);
                params.put("country_id", countryId);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
        // This request allows one retry. With Volley's DefaultRetryPolicy and backoff 1, the first
        // attempt waits up to 90000 ms and the retry up to 180000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }

    /**
     * Sets termsUnchecked to false the first time the box is checked; unchecking never sets it
     * back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            termsUnchecked = false;
        }
    }

    /**
     * Handles the four clickable views set up in initViews.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_register:
                // The checks run as one else-if chain in order, so each tap reports only the first
                // failing field: names, phone, country, state, city, email, password, then terms.
                if (firstNameEditText.getText().toString().equals("")) {
                    firstNameEditText.setError(getString(R.string.firstname_blank));
                    return;
                } else if (lastNameEditText.getText().toString().equals("")) {
                    lastNameEditText.setError(getString(R.string.lastname_blank));
                    return;
                } else if (phoneEditText.getText().toString().equals("")) {
                    phoneEditText.setError(getString(R.string.mobile_blank));
                    return;
                } else if (phoneEditText.getText().toString().length() < 10) {
                    phoneEditText.setError(getString(R.string.valild_mobile));
                    return;
                } else if (countrySpinner.getSelectedItem() == null) {
                    // A list that never loaded leaves its spinner with no row to mark, so the
                    // same message is a toast. Likewise for states and cities below.
                    ToastHelper.showToast(R.string.country_notselected, RegisterActivity.this);
                    return;
                } else if (countrySpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_country))) {
                    // The spinner's visible row is turned red and its text replaced with the
                    // message. It stays that way until the user picks another item.
                    TextView errorText = (TextView) countrySpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(R.string.country_notselected);//changes the selected item text to this
                    return;
                } else if (stateSpinner.getSelectedItem() == null) {
                    ToastHelper.showToast(R.string.country_notselected, RegisterActivity.this);
                    return;
                } else if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_state))) {
                    TextView errorText = (TextView) stateSpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(R.string.country_notselected);//changes the selected item text to this
                    return;
                } else if (citySpinner.getSelectedItem() == null) {
                    ToastHelper.showToast(R.string.country_notselected, RegisterActivity.this);
                    return;
                } else if (citySpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_city))) {
                    TextView errorText = (TextView) citySpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(R.string.country_notselected);//changes the selected item text to this
                    return;
                } else if (!ValidationUtils.isValidEmail(emailEditText.getText().toString())) {
                    emailEditText.setError(getString(R.string.invalid_email));
                } else if (emailEditText.getText().toString().equals("")) {
                    emailEditText.setError(getString(R.string.email_blank));
                    return;
                } else if (!ValidationUtils.isValidEmail(emailEditText.getText().toString())) {
                    emailEditText.setError(getString(R.string.enter_valid_email));
                    return;
                } else if (passwordEditText.getText().toString().equals("")) {

                    Toast.makeText(RegisterActivity.this, getString(R.string.password_validation), Toast.LENGTH_SHORT).show();

                    return;
                } else if (passwordEditText.getText().toString().length() < 6) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.password_length), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!ValidationUtils.isValidPassword(passwordEditText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.strong_password), Toast.LENGTH_SHORT).show();
                    return;
                } else if (termsAccepted.equalsIgnoreCase("0")) {
                    ToastHelper.showToast(R.string.accept_terms, RegisterActivity.this);
                } else {

                    // Reached only when every check above has passed.
                    registerUser();
                }

                break;
            // Swaps the "have referral" prompt for the referral input layout.
            case R.id.haverefferal:
                textLayout.setVisibility(View.GONE);
                applyReferralLayout.setVisibility(View.VISIBLE);
                break;
            // Opens login and finishes, so back from login does not return here.
            case R.id.already:
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            // The activity is not finished here, so back from the terms screen returns to the form
            // as it was.
            case R.id.txt_sware:
                Intent termsIntent = new Intent(RegisterActivity.this, TermsActivity.class);
                startActivity(termsIntent);
                break;
        }

    }


    /**
     * setContentView must run before initViews, whose findViewById calls need the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        new ActivityHelper(this).init();
        initViews();
    }
}
