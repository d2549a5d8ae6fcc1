/*
 * Lets the user recharge a DTH account by choosing a provider, entering the account number and an
 * amount, and then confirming a charge quote. onCreate sets the locale, wires the button and seeds
 * the provider lists with a placeholder, then fires three independent GET requests. The provider
 * request fills the spinner, while the wallet balance and the live buy rate combine into the INR
 * value shown, in whichever order they arrive. The button validates the input and calls
 * fetchCharges, whose quote opens a confirmation dialog. Only that dialog's OK button calls
 * submitRecharge, which posts the recharge and moves to a success or failure screen. The provider
 * collections, walletBalance, buyRate and providerId are shared among these callbacks.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.dialog.DialogCallback;
import com.torvonex.app.dialog.DialogVisibility;
import com.torvonex.app.dialog.DialogStyle;
import com.torvonex.app.dialog.PopupDialog;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDTHServiceProvide extends AppCompatActivity {
    private Spinner operatorSpinner;
    private ProgressDialog progressDialog;
    private CustomEditText mobileEdit, amountEdit;
    private CustomButton rechargeButton;
    /**
     * Parallel raw lists in which providerIds[i] and providerNames[i] describe the same provider,
     * with index 0 the placeholder whose id is "0". Only providerNames feeds the spinner; the
     * selected id is found through providerMap instead.
     */
    private ArrayList providerNames, providerIds;
    /**
     * Maps provider id to display name, including "0" to the placeholder text. A repeated id from
     * the server overwrites the earlier name here, while both names stay in the spinner list.
     */
    private HashMap<String, String> providerMap;
    private CustomTextView inrText, walletText, changeText, selectOperatorText;
    /**
     * walletBalance starts as "0" so the rate conversion always parses a number. If the rate
     * arrives before the wallet response, INR shows 0.0 until the wallet response recomputes it.
     */
    private String walletBalance = "0", providerId;
    /**
     * Static, so these values outlive this activity instance and are shared by every instance of
     * it. buyRate holds the last parsed rate for the wallet callback; chargeAmount holds the
     * latest quote shown in the confirmation dialog.
     */
    private static String buyRate, chargeAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dthservice_provide);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        String selectedlanguage;
        selectedlanguage = Dashboard.languageCode;
        // The match ignores case, so "HI" also selects Hindi. Any code other than hi or gu,
        // including an empty one, falls back to English. Dashboard.languageCode must not be null.
        if (selectedlanguage.equalsIgnoreCase("hi")) {
            AppController.setLocale("hi");
        } else if (selectedlanguage.equalsIgnoreCase("gu")) {
            AppController.setLocale("gu");
        } else AppController.setLocale("en");
        ActivityHelper activityHelper = new ActivityHelper(SelectDTHServiceProvide.this);
        activityHelper.init();
        operatorSpinner = (Spinner) findViewById(R.id.spinneroperator);
        mobileEdit = (CustomEditText) findViewById(R.id.usermobile);
        amountEdit = (CustomEditText) findViewById(R.id.rechargeamount);
        rechargeButton = (CustomButton) findViewById(R.id.rechargebtn);
        inrText = (CustomTextView) findViewById(R.id.currentinrtxt);
        walletText = (CustomTextView) findViewById(R.id.currentwallettxt);
        changeText = (CustomTextView) findViewById(R.id.Changetxt);
        selectOperatorText = (CustomTextView) findViewById(R.id.selectop);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty number, number
                // shorter than 8 characters, no real provider chosen, empty amount. For example,
                // "1234567" is rejected as invalid, while "12345678" passes on to the provider
                // check.
                if (mobileEdit.getText().toString().equalsIgnoreCase("")) {
                    mobileEdit.setError(getString(R.string.enter_dth_number));
                } else {
                    if (mobileEdit.getText().toString().length() < 8) {
                        mobileEdit.setError(getString(R.string.enter_valid_dth));
                    } else {
                        // The placeholder is detected by its text, which must equal
                        // R.string.select_dth_provider. With no provider list loaded nothing is
                        // selected, and the message is shown as a toast.
                        if (operatorSpinner.getSelectedItem() == null || operatorSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_dth_provider))) {
                            // Before the provider response sets an adapter, the spinner has no
                            // item view, so this is null and only the toast can report the
                            // problem.
                            TextView errorText = (TextView) operatorSpinner.getSelectedView();
                            if (errorText == null) {
                                ToastHelper.showToast(getString(R.string.dth_select_not_selected), getApplicationContext());
                                return;
                            }
                            // These calls change only how the selected view is drawn, not the
                            // adapter entry, so the placeholder stays selected and the next tap
                            // fails the same check.
                            errorText.setError("");
                            errorText.setTextColor(android.graphics.Color.RED);//just to highlight that this is an error
                            errorText.setText(R.string.dth_select_not_selected);//changes the selected item text to this

                        } else {
                            if (amountEdit.getText().toString().equalsIgnoreCase("")) {
                                amountEdit.setError(getString(R.string.enter_amount));
                            } else {
                                // Only a quote is requested here; the recharge itself waits until
                                // the user accepts the quote in the dialog that fetchCharges
                                // opens.
                                fetchCharges();
                            }
                        }
                    }
                }
            }
        });
        providerIds = new ArrayList();
        providerNames = new ArrayList();
        providerMap = new HashMap<>();
        // Seeds position 0 with the placeholder so the spinner's default selection is the prompt;
        // fetchServiceProviders appends the real providers after it.
        providerIds.add("0");
        providerNames.add(getString(R.string.select_dth_provider));
        providerMap.put("0", getString(R.string.select_dth_provider));
        // The three requests run independently and may complete in any order; only the balance and
        // rate callbacks depend on each other, through walletBalance and buyRate.
        fetchServiceProviders();
        fetchWalletBalance();
        fetchLiveRate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            this.finish();
        return super.onOptionsItemSelected(item);
    }

    public void fetchServiceProviders() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The service type query value is read from the R.string.three resource, the same resource
        // that submitRecharge sends as its service type.
        final StringRequest providersRequest = new StringRequest(Request.Method.GET, ApiEndpoints.serviceProvidersUrl + "?service_type=" + getString(R.string.three),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it also closes when the JSON
                        // is malformed; in that case only the stack trace is printed.
                        progressDialog.dismiss();

                        try {
                            JSONObject inner = new JSONObject(response).getJSONObject(getString(R.string.data));
                            JSONArray providers = inner.getJSONArray(getString(R.string.service_provider));
                            boolean status = inner.getBoolean(getString(R.string.status));
                            // On success the adapter is built over providerNames with the
                            // placeholder first, so the spinner opens on the prompt. On a false
                            // status no adapter is set, and the toast explains why.
                            if (status) {

                                for (int i = 0; i < providers.length(); i++) {
                                    JSONObject provider = (JSONObject) providers.get(i);
                                    providerIds.add(provider.getString(getString(R.string.key_id)));
                                    providerNames.add(provider.getString(getString(R.string.name)));
                                    providerMap.put(provider.getString(getString(R.string.key_id)), provider.getString(getString(R.string.name)));
                                }
                                ArrayAdapter serviceListAdapter = new ArrayAdapter(SelectDTHServiceProvide.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                                operatorSpinner.setAdapter(serviceListAdapter);
                            } else ToastHelper.showToast(getString(R.string.no_provider_available), getApplicationContext());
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
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(providersRequest);
        providersRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    public void fetchWalletBalance() {
        // Runs without a progress dialog; a network or parse failure leaves the wallet text
        // unchanged and shows nothing.
        final StringRequest balanceRequest = new StringRequest(Request.Method.GET, ApiEndpoints.walletBalanceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject inner = new JSONObject(response).getJSONObject(getString(R.string.data));
                            // Kept as the raw string so the rate callback can multiply it later.
                            // For example, a balance of "12.5" with a buy rate of "80" gives an
                            // INR of 1000.0.
                            walletBalance = inner.getString(getString(R.string.amount));
                            walletText.setText(getString(R.string.wallet_balance) + walletBalance);
                            // The INR shows once the rate is in; a balance arriving after it recomputes it.
                            if (inrText.getText().length() > 0) {
                                inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(buyRate)));
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // A non-numeric balance is caught here after walletText has already
                            // been updated, so the wallet text can change while the INR does not.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(balanceRequest);
        balanceRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    public void fetchLiveRate() {
        // The rate endpoint is called without the auth header, because getHeaders below returns an
        // empty map.
        final StringRequest rateRequest = new StringRequest(Request.Method.GET, ApiEndpoints.liveRateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject inner = new JSONObject(response).getJSONObject(getString(R.string.current_liverate));
                            // Stored for the wallet callback to reuse. For example, a rate of "80"
                            // with a stored balance of "2" shows 160.0 on the next line.
                            buyRate = inner.getString(getString(R.string.buy_rate));

                            inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(inner.getString(getString(R.string.buy_rate)))));

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(rateRequest);
        rateRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    public void submitRecharge() {
        // Same dialog setup as in fetchServiceProviders; the field is overwritten, so only the
        // newest dialog can be dismissed through it.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final StringRequest rechargeRequest = new StringRequest(Request.Method.POST, ApiEndpoints.rechargeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        try {
                            JSONObject inner = new JSONObject(response).getJSONObject(getString(R.string.data));
                            boolean status = inner.getBoolean(getString(R.string.status));
                            // A true status opens SuccessMessage with title and message extras;
                            // otherwise the server's errors text is passed to TransactionFail. In
                            // both cases finish() removes this screen, so pressing back does not
                            // return to the submitted form.
                            if (status) {
                                Intent confirmscreen = new Intent(getApplicationContext(), SuccessMessage.class);
                                confirmscreen.putExtra(getString(R.string.title), getString(R.string.recharge_successfull));
                                confirmscreen.putExtra(getString(R.string.message), getString(R.string.recharge_confirm));
                                startActivity(confirmscreen);
                                finish();
                            } else {
                                Intent confirmscreen = new Intent(getApplicationContext(), TransactionFail.class);
                                confirmscreen.putExtra(getString(R.string.Error), inner.getString(getString(R.string.errors)));
                                startActivity(confirmscreen);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves the user on this form with a try-later
                            // toast.
                            e.printStackTrace();
                            ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

            // Volley calls this while building the POST body, so it reads the spinner and the text
            // fields at send time. The provider id is looked up again from the selected name in
            // providerMap; if nothing matches, providerId keeps its value from fetchCharges.
            @Override
            protected Map<String, String> getParams() {
                Iterator it = providerMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry provider = (Map.Entry) it.next();
                    if (provider.getValue() == operatorSpinner.getSelectedItem().toString()) {
                        providerId = (String) provider.getKey();
                    }
                }
                Map<String, String> params = new HashMap<>();
                // Sends four form fields, service type, provider id, account number and amount,
                // each keyed by a string resource.
                params.put(getString(R.string.service_type), getString(R.string.three));
                params.put(getString(R.string.service_providers), providerId);
                params.put(getString(R.string.mobilenumber), mobileEdit.getText().toString());
                params.put(getString(R.string.amount), amountEdit.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(rechargeRequest);
        // No retry: a recharge that timed out may still have been made.
        rechargeRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0F));
    }

    /**
     * Resolves the selected provider's id, then asks the server what the recharge will cost before
     * any recharge is posted.
     */
    public void fetchCharges() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Iterator it = providerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry provider = (Map.Entry) it.next();
            if (provider.getValue() == operatorSpinner.getSelectedItem().toString()) {
                providerId = (String) provider.getKey();
            }
        }
        // All values travel in the query string. The number and amount are URL-encoded, while
        // providerId is appended as it is. For example, id "5", number "12345678" and amount "200"
        // give ?service_type=3&service_providers=5&mobile_number=12345678&amount=200.
        final StringRequest chargeRequest = new StringRequest(Request.Method.GET, ApiEndpoints.
                CHARGE_CALCULATION_URL + "?service_type=3&service_providers=" + providerId + "&mobile_number=" + Uri.encode(mobileEdit.getText().toString()) + "&amount="
                + Uri.encode(amountEdit.getText().toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject inner = new JSONObject(response).getJSONObject(getString(R.string.data));
                    boolean status = inner.getBoolean(getString(R.string.status));
                    // Only a true status opens the confirmation. A false status leaves just the
                    // closed progress dialog, and Cancel runs an empty callback.
                    if (status) {
                        chargeAmount = inner.getString("amount");
                        new PopupDialog.Builder(SelectDTHServiceProvide.this)
                                .setTitle("Are you sure ?")
                                .setMessage("Total ALC deduct :  " + chargeAmount)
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
                                })
                                .setNegativeCallback(new DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                    }
                                })
                                .show();
                    }
                    // Prints the raw quote response to standard output for debugging.
                    System.out.println("Charge Calculations" + response);

                } catch (Exception e) {
                    // Catches any exception, including one raised while building the dialog, so
                    // the user sees nothing beyond the closed progress dialog.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

            // Volley uses getParams only to build a request body, which a GET does not send, so
            // this empty map has no effect.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(chargeRequest);
        // Unlike the recharge POST, the quote request is allowed one retry.
        chargeRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));

    }
}
