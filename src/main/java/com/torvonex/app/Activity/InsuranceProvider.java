/*
 * Runs an insurance-payment screen that lists providers in a spinner, shows the wallet balance and
 * its value at a live buy rate, and posts a payment for a policy number and amount. onCreate binds
 * the views, puts a placeholder entry first in the provider lists, then starts three Volley
 * requests for providers, wallet balance and live rate. Their answers may arrive in any order and
 * meet in the shared fields walletBalance and buyRate. The button handler checks the form,
 * converts the amount at buyRate and asks for confirmation before submitRecharge posts it. The
 * payment answer opens SuccessMessage or TransactionFail and closes this screen.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.dialog.DialogCallback;
import com.torvonex.app.dialog.DialogStyle;
import com.torvonex.app.dialog.DialogVisibility;
import com.torvonex.app.dialog.PopupDialog;
import com.torvonex.app.util.AppController;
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

public class InsuranceProvider extends AppCompatActivity {
    /**
     * Shared by loadProviders and submitRecharge: each call replaces the field with a new dialog,
     * and each listener dismisses whichever dialog the field holds when the answer arrives.
     */
    private ProgressDialog progressDialog;
    private CustomTextView walletText, inrText, amountText, policyNoText, changeLabel;
    /**
     * Starts as "0" so the rate conversion in fetchBuyRate can parse it even before the balance
     * request has answered.
     */
    private String walletBalance = "0";
    private CustomButton rechargeButton;
    /**
     * Parallel lists: index 0 holds the placeholder id "0" and the "select provider" label from
     * onCreate, and loadProviders appends each server entry after it, keeping ids and names at
     * matching positions.
     */
    private ArrayList providerNames, providerIds;
    private Spinner providerSpinner;
    /**
     * Written only inside getParams from the spinner's current label, so it keeps any earlier
     * value when no name in providerMap matches.
     */
    private String selectedProviderId;
    private CustomEditText serviceNumberField, rechargeAmountField;
    /**
     * Static, so a rate stored by an earlier instance of this activity is still visible to a later
     * one until that instance's own fetchBuyRate answers.
     */
    private static String buyRate, totalAlcDeduct;
    /**
     * Maps provider id to display name and holds the same pairs as the two lists; a repeated id
     * overwrites its earlier name here, while the lists keep both entries.
     */
    private HashMap<String, String> providerMap;

    /**
     * Reads data.amount from the authorised balance endpoint into walletBalance and shows it on
     * the wallet label.
     */
    public void fetchWalletBalance() {
        StringRequest request = new StringRequest(Request.Method.GET,
                ApiEndpoints.walletBalanceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject data = jObj.getJSONObject(getString(R.string.data));
                            walletBalance = data.getString(getString(R.string.amount));
                            walletText.setText(getString(R.string.wallet_balance) + walletBalance);
                            // The rate may have come first: convert the balance at it now.
                            if (buyRate != null) {
                                inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(buyRate)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The session token from Dashboard goes in a header whose name comes from a string
                // resource; fetchBuyRate sends no headers at all.
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        // The retry policy gives a 90-second initial timeout and one retry.
        AppController.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                1,
                1.0f));
    }

    /**
     * Fetches the live buy rate, shows the current balance converted at it, and stores it in
     * buyRate for the recharge button.
     */
    public void fetchBuyRate() {
        StringRequest request = new StringRequest(Request.Method.GET,
                ApiEndpoints.liveRateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject data = jObj.getJSONObject(getString(R.string.current_liverate));
                            // Uses walletBalance as it stands when this response arrives, which is
                            // "0" until fetchWalletBalance has answered; that answer converts it
                            // again. Example: 10 × 2.5 shows 25.0.
                            inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(data.getString(getString(R.string.buy_rate)))));
                            // The label is updated before buyRate is stored; the same key is read
                            // a second time here.
                            buyRate = data.getString(getString(R.string.buy_rate));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                1,
                1.0f));
    }

    /**
     * Shows a loading dialog and fills the spinner from the provider list endpoint, filtered by
     * the same service type resource that submitRecharge sends.
     */
    public void loadProviders() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        StringRequest request = new StringRequest(Request.Method.GET,
                ApiEndpoints.serviceProvidersUrl + "?service_type=" + getString(R.string.seven),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject data = jObj.getJSONObject(getString(R.string.data));
                            // The array is read before status, so a response that lacks the array
                            // goes straight to the JSONException catch even when status is false.
                            JSONArray service_provider = data.getJSONArray(getString(R.string.service_provider));

                            boolean status = data.getBoolean(getString(R.string.status));
                            if (status) {
                                // New entries are appended after the placeholder and anything
                                // already in the lists, so each successful call adds to them
                                // rather than replacing them.
                                for (int i = 0; i < service_provider.length(); i++) {
                                    JSONObject obj = (JSONObject) service_provider.get(i);
                                    providerIds.add(obj.getString(getString(R.string.key_id)));
                                    providerNames.add(obj.getString(getString(R.string.name)));
                                    providerMap.put(obj.getString(getString(R.string.key_id)), obj.getString(getString(R.string.name)));
                                }
                                // providerNames is passed as the adapter's backing list, so the
                                // placeholder label is the spinner's first item and its default
                                // selection.
                                ArrayAdapter operatorAdapter = new ArrayAdapter(InsuranceProvider.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                                providerSpinner.setAdapter(operatorAdapter);

                            } else {
                                // No adapter is set on this path, so the spinner keeps no items
                                // and the recharge button reports that no provider is selected.
                                Toast.makeText(InsuranceProvider.this, R.string.no_provider_available, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                1,
                1.0f));
    }

    /**
     * Posts the payment with a loading dialog shown. getParams builds the body from the spinner
     * and the two fields, and the answer's data.status decides which result screen opens.
     */
    public void submitRecharge() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.rechargeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject data = jObj.getJSONObject(getString(R.string.data));
                            boolean status = data.getBoolean(getString(R.string.status));
                            // On success the amount field is cleared and SuccessMessage gets a
                            // title and message, then this activity finishes so Back does not
                            // return to the filled form.
                            if (status) {
                                rechargeAmountField.setText("");
                                Intent i = new Intent(getApplicationContext(), SuccessMessage.class);
                                i.putExtra(getString(R.string.title),getString(R.string.recharge_successfull));
                                i.putExtra(getString(R.string.message),getString(R.string.recharge_confirm));
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(getApplicationContext(), TransactionFail.class);
                                // The server's errors string is passed on as-is; if that key is
                                // missing, getString throws and the catch below shows a toast
                                // instead.
                                i.putExtra(getString(R.string.Error),data.getString(getString(R.string.errors)));
                                startActivity(i);
                                finish();
                            }

                        } catch (JSONException e) {
                            // The dialog is already dismissed at this point, so the user stays on
                            // the form and can try again.
                            e.printStackTrace();
                            Toast.makeText(InsuranceProvider.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(InsuranceProvider.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the values are read from
                // the views at send time, after the confirm dialog, not at the button press.
                for (Map.Entry<String, String> pair : providerMap.entrySet()) {
                    if (pair.getValue() == providerSpinner.getSelectedItem().toString()) {
                        selectedProviderId = pair.getKey();
                    }
                }
                Map<String, String> params = new HashMap<String, String>();
                // Sends the fixed service type, the provider id found above, the policy number
                // under the mobile-number key and the raw amount text.
                params.put(getString(R.string.service_type), getString(R.string.seven));
                params.put(getString(R.string.service_providers), selectedProviderId);
                params.put(getString(R.string.mobilenumber), serviceNumberField.getText().toString());
                params.put(getString(R.string.amount), rechargeAmountField.getText().toString());

                return params;
            }
        };


        AppController.getInstance().addToRequestQueue(request);
        // No retry: the payment is never sent again on a timeout, so it cannot be charged twice.
        request.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                1.0f));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_provider);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Locale is picked from Dashboard.languageCode: "hi" and "gu" each have a branch, and any
        // other code falls back to "en".
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();
        if (Dashboard.languageCode.equalsIgnoreCase("hi")) {
            AppController.setLocale("hi");

        } else if (Dashboard.languageCode.equalsIgnoreCase("gu")) {
            AppController.setLocale("gu");
        } else {
            AppController.setLocale("en");
        }
        providerSpinner = (Spinner) findViewById(R.id.spinneroperator);
        changeLabel = (CustomTextView) findViewById(R.id.Changetxt);
        serviceNumberField = (CustomEditText) findViewById(R.id.serviceno);
        rechargeAmountField = (CustomEditText) findViewById(R.id.rechargeamount);
        rechargeButton = (CustomButton) findViewById(R.id.rechargebtn);
        walletText = (CustomTextView) findViewById(R.id.currentwallettxt);
        inrText = (CustomTextView) findViewById(R.id.currentinrtxt);
        policyNoText = (CustomTextView) findViewById(R.id.policy_no);
        amountText = (CustomTextView) findViewById(R.id.amount);

        // Checks run in order, and only the first one that fails is reported: no spinner items,
        // placeholder selected, empty policy number, empty amount, unparseable amount, then no buy
        // rate loaded yet.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (providerSpinner.getSelectedItem() == null) {
                    // With no providers loaded the spinner has no item at all.
                    Toast.makeText(InsuranceProvider.this, R.string.provider_not_selected, Toast.LENGTH_SHORT).show();
                } else if (providerSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_provider))) {
                    // The placeholder case writes its message into the spinner's selected row
                    // view, so the error shows in the spinner itself rather than in a toast.
                    TextView errorText = (TextView) providerSpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(R.string.provider_not_selected);
                } else if (serviceNumberField.getText().toString().equalsIgnoreCase("")) {
                    serviceNumberField.setError(getString(R.string.enter_policy_no));
                } else if (rechargeAmountField.getText().toString().equalsIgnoreCase("")) {
                    rechargeAmountField.setError(getString(R.string.enter_amount));
                } else {
                    double amount;
                    try {
                        amount = Double.parseDouble(rechargeAmountField.getText().toString());
                    } catch (NumberFormatException e) {
                        rechargeAmountField.setError(getString(R.string.enter_valid_amount));
                        return;
                    }
                    // buyRate is set only once fetchBuyRate has answered.
                    if (buyRate == null) {
                        Toast.makeText(InsuranceProvider.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Converts the entered amount into buy-rate units, e.g. 500 / 2.5 = 200.0.
                    totalAlcDeduct = String.valueOf(amount / Double.parseDouble(buyRate));
                    // Only the positive button calls submitRecharge; Cancel or dismissing the
                    // dialog sends nothing.
                    new PopupDialog.Builder(InsuranceProvider.this)
                            .setTitle("Are you sure ?")
                            .setMessage("Total ALC deduct :  " + totalAlcDeduct)
                            .setNegativeButton("Cancel")
                            .setPositiveButton("Ok")
                            .setStyle(DialogStyle.POP)
                            .setCancelable(true)
                            .setIcon(R.drawable.small_logo, DialogVisibility.Visible)
                            .setPositiveCallback(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    submitRecharge();
                                }
                            }).setNegativeCallback(new DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }
                    })
                            .show();
                }


            }
        });
        // The lists and map must exist before loadProviders runs, because its response listener
        // appends to them.
        providerIds = new ArrayList<>();
        providerNames = new ArrayList<String>();
        providerMap = new HashMap<>();
        providerIds.add("0");
        providerNames.add(getString(R.string.select_provider));
        providerMap.put("0", getString(R.string.select_provider));

        changeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // All three requests are queued together without waiting on each other, so the balance and
        // rate labels fill in whichever order the answers return.
        loadProviders();
        fetchWalletBalance();
        fetchBuyRate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen the same way the system Back button does.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
