/*
 * Shows and edits the signed-in user's profile. On creation it fills the form from a GET to the
 * user-details endpoint and, at the same time, loads the state list into one spinner. Choosing a
 * state sends a second GET for that state's cities, which fill the city spinner, while id-to-name
 * maps keep the server ids. Tapping update runs the field checks in order and, only when all pass,
 * POSTs the form with the chosen state and city ids, then opens the profile screen and closes this
 * one. The profile requests send a token header; the state and city requests send none.
 */
package com.torvonex.app.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity implements View.OnClickListener {
    /**
     * Spinner rows for cities and states. Each response handler adds its placeholder before
     * parsing, so the placeholder is row 0 of every list it builds.
     */
    private ArrayList<String> cityNames;
    private ArrayList<String> stateNames;
    private String profileUrl = ApiEndpoints.USER_DETAILS_URL;
    /**
     * Names to preselect once the lists arrive. They are replaced by the "state" and "city" extras
     * when the launching intent carries them; the placeholder defaults simply select row 0.
     */
    private String initialState = "Select State", initialCity = "Select City";
    private CustomEditText dobField, mobileField, ownerNameField, emailField, pincodeField, addressField, nomineeNameField, nomineeRelationField, nomineeContactField, nomineeDobField;
    private CustomButton updateButton;
    private Spinner stateSpinner, citySpinner;
    private LinearLayout contentLayout;
    /**
     * Server id to display name, with key "0" for the placeholder. These maps turn the name picked
     * in a spinner back into the id sent on update.
     */
    private HashMap<String, String> stateIdMap;
    private HashMap<String, String> cityIdMap;
    /**
     * The state and city ids start as null and are set only when a map lookup finds a match.
     */
    private String countryName, selectedStateId, selectedCityId;
    /**
     * Shared by loadProfile and updateProfile. Each call replaces it with a new dialog, so any
     * later callback dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    // Current date used to initialise the date picker
    private int pickerYear, pickerMonth, pickerDay;
    /**
     * Reassigned on each createDatePickerDialog call.
     */
    private Calendar calendar;
    private ImageView editButton;

    /**
     * Linear, case-insensitive search over the adapter items by their toString text. For example,
     * a key of "north" matches a row "North". It falls back to 0, the placeholder row, when no row
     * matches.
     */
    private int findPosition(Spinner spinner, String key) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(key)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns true only for a 10-character string that does not fit the [6-9]-then-nine-digits
     * pattern and that Patterns.PHONE accepts. A string that fits the pattern, such as 9876543210,
     * yields false, and so does any other length.
     */
    public static boolean isValidPhone(String phone) {
        boolean check;
        if (!Pattern.matches("[6-9][0-9]{9}", phone)) {
            if (phone.length() != 10) {
                check = false;
            } else {
                check = android.util.Patterns.PHONE.matcher(phone).matches();
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Uses the shared pattern from ApiEndpoints; matches() requires the whole string to fit, not
     * just a part of it.
     */
    private boolean isValidEmail(String email) {
        return ApiEndpoints.emailPattern.matcher(email).matches();
    }

    /**
     * Binds the views, reads the preselect names from the intent and wires the listeners. It must
     * run before loadProfile and loadStates, whose callbacks write into the fields, maps and
     * spinners set up here.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The maps and lists start empty here, so the first state and city loads append to empty
        // containers.
        stateIdMap = new HashMap<>();
        cityIdMap = new HashMap<>();
        cityNames = new ArrayList<String>();
        stateNames = new ArrayList<String>();
        dobField = (CustomEditText) findViewById(R.id.et_dob_main);
        mobileField = (CustomEditText) findViewById(R.id.et_mobile_no);
        ownerNameField = (CustomEditText) findViewById(R.id.et_owener_name);
        emailField = (CustomEditText) findViewById(R.id.et_email);
        pincodeField = (CustomEditText) findViewById(R.id.et_pincode);
        addressField = (CustomEditText) findViewById(R.id.et_office_address);
        updateButton = (CustomButton) findViewById(R.id.btn_update_account);
        contentLayout = (LinearLayout) findViewById(R.id.liner2);
        editButton = (ImageView) toolbar.findViewById(R.id.editbtn);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        citySpinner = (Spinner) findViewById(R.id.city_spinner);

        nomineeNameField = (CustomEditText) findViewById(R.id.et_nomineename);
        nomineeDobField = (CustomEditText) findViewById(R.id.et_dob);
        nomineeContactField = (CustomEditText) findViewById(R.id.et_contactnumber);
        nomineeRelationField = (CustomEditText) findViewById(R.id.et_relation);


        if (getIntent().hasExtra("city")) {
            initialCity = getIntent().getStringExtra("city");
        }
        if (getIntent().hasExtra("state")) {
            initialState = getIntent().getStringExtra("state");
        }

        // The nominee date field is handled in onClick under R.id.et_dob, while the main date
        // field gets its own picker below.
        updateButton.setOnClickListener(this);
        nomineeDobField.setOnClickListener(this);


//=============Date Picker===================

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's date each time. No maximum date is set on this
                // picker, unlike the nominee one.
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(UpdateProfile.this, new DatePickerDialog.OnDateSetListener() {

                    // DatePicker months run from 0 to 11, hence the +1. The parts are not zero
                    // padded, so monthOfYear 2 and dayOfMonth 5 end in "-3-5".
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox
                        dobField.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);

                    }

                }, pickerYear, pickerMonth, pickerDay);
                dpd.show();
            }
        });

        // Each selection, including the one the spinner reports after its adapter is set, fetches
        // the city list for the chosen state.
        stateSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Looks for the selected name among the map values. When no entry compares
                        // equal, selectedStateId keeps its previous value.
                        for (Map.Entry entry : stateIdMap.entrySet()) {
                            if (entry.getValue() == stateSpinner.getSelectedItem().toString()) {
                                selectedStateId = (String) entry.getKey();
                            }

                        }
                        // The state id is appended directly to the cities URL, with no separator
                        // added.
                        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.CITIES + selectedStateId, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The placeholder goes in before parsing, so it is present
                                    // even when success is false or the JSON fails to parse.
                                    cityNames.add("Select City");
                                    cityIdMap.put("0", "Select City");
                                    JSONObject object = new JSONObject(response);
                                    if (object.getBoolean(getString(R.string.success))) {
                                        JSONArray cityArray = object.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.key_cities));
                                        parseCities(cityArray);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A city entry that fails to parse is skipped and the rest still load.
                            // The adapter is then set and the preselect name applied.
                            private void parseCities(JSONArray cityArray) {
                                for (int i = 0; i < cityArray.length(); i++) {
                                    JSONObject cityObject;
                                    try {
                                        cityObject = cityArray.getJSONObject(i);
                                        cityNames.add(cityObject.getString(getString(R.string.name)));
                                        cityIdMap.put(cityObject.getString(getString(R.string.key_id)), cityObject.getString(getString(R.string.name)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }
                                }
                                ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(UpdateProfile.this, android.R.layout.simple_dropdown_item_1line, cityNames);
                                citySpinner.setAdapter(areaAdapter);
                                // The text "null" is treated like an empty value, so no preselect
                                // happens and row 0 stays selected.
                                if (!initialCity.equals("") && !initialCity.equals("null"))
                                    citySpinner.setSelection(findPosition(citySpinner, initialCity));
                                // The adapter keeps the list it was given. A new list lets the
                                // next state selection start empty instead of appending to the
                                // rows already shown.
                                cityNames = new ArrayList<String>();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed city request only shows a toast; the city spinner keeps
                                // whatever adapter it had.
                                ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                            }
                        });
                        AppController.getInstance().addToRequestQueue(request);
                        // 90-second timeout, no retries, backoff multiplier 1.
                        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Every text field gets the same input filter.
        addressField.setFilters(new InputFilter[]{new TextInputFilter()});
        dobField.setFilters(new InputFilter[]{new TextInputFilter()});
        pincodeField.setFilters(new InputFilter[]{new TextInputFilter()});
        mobileField.setFilters(new InputFilter[]{new TextInputFilter()});
        ownerNameField.setFilters(new InputFilter[]{new TextInputFilter()});
        emailField.setFilters(new InputFilter[]{new TextInputFilter()});
        nomineeNameField.setFilters(new InputFilter[]{new TextInputFilter()});
        nomineeRelationField.setFilters(new InputFilter[]{new TextInputFilter()});
        nomineeContactField.setFilters(new InputFilter[]{new TextInputFilter()});
        nomineeDobField.setFilters(new InputFilter[]{new TextInputFilter()});

    }

    /**
     * Only id 0 builds a dialog, the one for the nominee date of birth. Any other id returns null,
     * so callers must pass 0 or check the result.
     */
    public Dialog createDatePickerDialog(int id) {
        DatePickerDialog pickerDialog;

        // Get the calendar
        calendar = Calendar.getInstance();

        // From calendar get the year, month, day, hour, minute
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        switch (id) {
            case 0:
                // Create the date picker dialog, limited to dates up to today
                pickerDialog = new DatePickerDialog(UpdateProfile.this, dateSetListener, year, month, day);

                // Caps the picker at the current time, so no date after today can be chosen.
                pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                return pickerDialog;
        }
        return null;
    }

    /**
     * Writes the nominee date as year-month-day without zero padding, the same format the main
     * date field uses.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    // Months start with 0 -> 11
                    month = month + 1;

                    // Take the date from the DatePicker and format it as year-month-day
                    String dateString = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);

                    nomineeDobField.setText(dateString);


                }
            };


    /**
     * Shows a progress dialog, GETs the user details with the token header, and on success copies
     * each value into its form field.
     */
    public void loadProfile() {
        // Showing progress dialog before making http request
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));

        // Transparent dialog background
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest request = new StringRequest(Request.Method.GET, profileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("UpdateProfile", "onResponse: " + response);
                try {
                    // Dismissed first, so a missing key, which throws JSONException and is only
                    // printed, still closes the dialog.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject(getString(R.string.data));
                    JSONObject user = object.getJSONObject(getString(R.string.user));
                    // status is read from data, beside user. user is read before the check, so a
                    // false status with no user object ends in the catch and the toast is never
                    // shown.
                    Boolean status = object.getBoolean(getString(R.string.status));

                    if (status) {
                        progressDialog.dismiss();
                        countryName = user.getString(getString(R.string.country));
                        ownerNameField.setText(user.getString(getString(R.string.key_firstname)));
                        mobileField.setText(user.getString(getString(R.string.key_mobile)));
                        emailField.setText(user.getString(getString(R.string.key_email)));
                        // Optional values may come back as the text null; they are shown as empty
                        // fields instead.
                        nomineeNameField.setText(user.getString(getString(R.string.key_nominee_name)).equalsIgnoreCase("null") ? "" : user.getString(getString(R.string.key_nominee_name)));
                        dobField.setText(user.getString("dob").equalsIgnoreCase("null") ? "" : user.getString("dob"));
                        nomineeContactField.setText(user.getString(getString(R.string.key_nominee_contact)).equalsIgnoreCase("null") ? "" : user.getString(getString(R.string.key_nominee_contact)));
                        nomineeRelationField.setText(user.getString(getString(R.string.key_nominee_relation)).equalsIgnoreCase("null") ? "" : user.getString(getString(R.string.key_nominee_relation)));

                        nomineeDobField.setText(user.getString(getString(R.string.key_nominee_dob)).equalsIgnoreCase("null") ? "" : user.getString(getString(R.string.key_nominee_dob)));
                        addressField.setText(user.getString(getString(R.string.address)).equalsIgnoreCase("null") ? "" : user.getString(getString(R.string.address)));
                        pincodeField.setText(user.getString(getString(R.string.key_pincode)).equalsIgnoreCase("null") ? "" : user.getString(getString(R.string.key_pincode)));
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(UpdateProfile.this, R.string.user_not_available, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog; the form stays empty and no message
                // appears.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The header key comes from resources and its value from Dashboard.authToken, read
                // when Volley asks for the headers.
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // 90-second timeout, one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1));
    }

    /**
     * The two false arguments make the progress dialog non-cancelable. The POST body comes from
     * getParams, which Volley calls when it sends the request, so it reads the fields at that
     * moment.
     */
    public void updateProfile() {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.updateProfileUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only data.status true counts as success; a false status or a body
                        // that cannot be parsed keeps the form open with the try-again message.
                        progressDialog.dismiss();
                        Log.e("UpdateProfile", "onResponse: " + response);
                        try {
                            if (!new JSONObject(response).getJSONObject(getString(R.string.data)).getBoolean(getString(R.string.status))) {
                                ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                                return;
                            }
                        } catch (JSONException e) {
                            ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                            return;
                        }
                        ToastHelper.showToast("Profile Updated Successfully", getApplicationContext());
                        Intent intent = new Intent(UpdateProfile.this, UserProfileActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors close the dialog without a message and leave the form as entered.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null keys and values, so every value put here must be
                // non-null.
                Map<String, String> params = new Hashtable<String, String>();

                // Resolves the city id from cityIdMap the same way the state id is resolved on
                // selection. selectedStateId itself comes from the last state selection.
                for (Map.Entry entry : cityIdMap.entrySet()) {
                    if (entry.getValue() == citySpinner.getSelectedItem().toString()) {
                        selectedCityId = (String) entry.getKey();
                    }

                }
                params.put(getString(R.string.key_firstname), ownerNameField.getText().toString());
                params.put(getString(R.string.key_email), emailField.getText().toString());
                params.put(getString(R.string.address), addressField.getText().toString());
                params.put(getString(R.string.key_pincode), pincodeField.getText().toString());
                params.put(getString(R.string.address), addressField.getText().toString());
                params.put(getString(R.string.key_nominee_name), nomineeNameField.getText().toString());
                params.put(getString(R.string.key_nominee_relation), nomineeRelationField.getText().toString());
                params.put(getString(R.string.key_nominee_dob), nomineeDobField.getText().toString());
                params.put(getString(R.string.key_nominee_contact), nomineeContactField.getText().toString());
                params.put(getString(R.string.key_state), selectedStateId);
                params.put(getString(R.string.key_city), selectedCityId);
                // The main date of birth uses a literal key, unlike the resource-backed keys
                // above.
                params.put("dob", dobField.getText().toString());
                Log.e("UpdateProfile", "getParams: " + params.toString());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1));
    }

    /**
     * GETs the state list once at start. The parsed rows feed the state spinner, whose selection
     * then triggers the city load.
     */
    public void loadStates() {
        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.STATES + "1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Placeholder row 0 with id "0", added before parsing so it exists even when
                    // success is false.
                    stateNames.add("Select State");
                    stateIdMap.put("0", "Select State");
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean(getString(R.string.success))) {
                        // The array key here is the literal "state", not a resource string.
                        JSONArray stateArray = object.getJSONObject(getString(R.string.data)).getJSONArray("state");
                        parseStates(stateArray);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void parseStates(JSONArray stateArray) {
                for (int i = 0; i < stateArray.length(); i++) {
                    JSONObject stateObject;
                    try {
                        stateObject = stateArray.getJSONObject(i);

                        // Map the state id to its name
                        stateIdMap.put(stateObject.getString(getString(R.string.key_id)), stateObject.getString(getString(R.string.name)));
                        stateNames.add(stateObject.getString(getString(R.string.name)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(UpdateProfile.this, android.R.layout.simple_dropdown_item_1line, stateNames);
                stateSpinner.setAdapter(areaAdapter);
                // Same preselect rule as the cities: an empty or "null" name leaves the
                // placeholder selected.
                if (!initialState.equals("") && !initialState.equals("null"))
                    stateSpinner.setSelection(findPosition(stateSpinner, initialState));
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
            }
        });
        AppController.getInstance().addToRequestQueue(request);
        // 90-second timeout, no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The nominee date field opens the dialog capped at today.
            case (R.id.et_dob):
                createDatePickerDialog(0).show();
                break;
            case R.id.btn_update_account:
                // Set only by the empty-field branches; every other branch returns before the
                // focus call below.
                CustomEditText cusView = null;

                // Only the first failing check is reported. Empty-field errors also move focus to
                // that field. Format errors and spinner errors only report the error and return.
                if (ownerNameField.getText().toString().equalsIgnoreCase("")) {
                    ownerNameField.setError(getString(R.string.enter_valid_name));
                    cusView = ownerNameField;
                } else if (emailField.getText().toString().equalsIgnoreCase("")) {
                    emailField.setError(getString(R.string.enter_valid_emailid));
                    cusView = emailField;
                } else if (!isValidEmail(emailField.getText().toString())) {
                    emailField.setError(getString(R.string.invalid_email));
                    return;
                } else if (pincodeField.getText().toString().equalsIgnoreCase("")) {
                    pincodeField.setError(getString(R.string.enter_valid_pincode));
                    cusView = pincodeField;
                } else if (pincodeField.getText().toString().length() < 6) {
                    pincodeField.setError(getString(R.string.enter_valid_pincode));
                    return;
                } else if (addressField.getText().toString().equalsIgnoreCase("")) {
                    addressField.setError(getString(R.string.enter_valid_address));
                    cusView = addressField;
                } else if (isValidPhone(nomineeContactField.getText().toString()) || nomineeContactField.getText().toString().length() != 10) {
                    nomineeContactField.setError("Enter Valid Number");
                    return;

                } else if (stateSpinner.getSelectedItem() == null) {
                    // No state list arrived, so there is no row to write the error into.
                    ToastHelper.showToast(getString(R.string.state_notselect), getApplicationContext());
                    return;
                } else if (stateSpinner.getSelectedItem().toString().equals("Select State")) {

                    // The rows use a one-line TextView layout, so the selected row can be cast.
                    // The error icon, red colour and message are written straight into it,
                    // replacing the placeholder text shown there.
                    TextView errorText = (TextView) stateSpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(R.string.state_notselect);
                    return;
                } else if (citySpinner.getSelectedItem() == null) {
                    ToastHelper.showToast(getString(R.string.city_notselect), getApplicationContext());
                    return;
                } else if (citySpinner.getSelectedItem().toString().equals("Select City")) {

                    // Same handling as the state placeholder, applied to the city row.
                    TextView errorText = (TextView) citySpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(R.string.city_notselect);
                    return;
                } else {
                    // All checks passed. updateProfile reads the fields again when it builds the
                    // params.
                    updateProfile();
                    return;
                }
                // cusView is non-null here, because only the branches that assign it fall through
                // to this line.
                cusView.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the layout first, then the views and listeners, then sends both requests. The profile
     * and state loads run at the same time and neither waits for the other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_profile);
        new ActivityHelper(UpdateProfile.this).init();
        initViews();
        loadProfile();
        loadStates();
    }

    /**
     * The toolbar's up arrow closes the screen; every item then still goes through the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
