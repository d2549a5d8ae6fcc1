/*
 * Electricity bill payment screen. onCreate binds the views and fires three independent requests:
 * the provider list, the wallet balance and the live rate. Their responses fill the spinner, the
 * balance label and the INR label in whatever order they arrive. The pay button checks the form,
 * then fetchChargeCalculation asks the server for the charge and shows it in a confirmation popup,
 * whose Ok button calls submitRecharge to post the payment and move to a success or failure
 * screen. Provider names are mapped back to ids through providerIdToName, and walletBalance and
 * buyRate are shared by the balance and rate callbacks so the INR figure ends up right whichever
 * finishes last.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

public class ElectricityBillPay extends AppCompatActivity {

    private Spinner providerSpinner;
    private CustomButton rechargeButton;
    private CustomTextView walletBalanceText;
    private CustomTextView inrText;
    private CustomTextView serviceNoText;
    private CustomTextView amountText;
    private CustomTextView changeContactText;
    private CustomEditText mobileInput;
    private CustomEditText amountInput;
    private CustomEditText accountNumberInput;
    /**
     * Starts as "0" so the live-rate multiplication has a parseable number before the balance
     * response arrives; the balance response then recomputes the INR figure.
     */
    private String walletBalance = "0";
    /**
     * Maps provider id to display name, seeded in onCreate with the placeholder under id "0".
     * Lookups scan the values for the spinner's selected name, so if two providers share a name,
     * the id kept is the last match in the map's iteration order.
     */
    private HashMap<String, String> providerIdToName;
    /**
     * Ids in the order the provider response lists them, parallel to providerNames, with the
     * placeholder "0" at index 0.
     */
    private ArrayList providerIds;
    /**
     * Backs the spinner adapter; index 0 is the select-provider prompt, so the spinner starts on
     * it.
     */
    private ArrayList providerNames;
    /**
     * One field shared by three request methods; each call replaces the reference, and the
     * handlers dismiss whichever dialog the field holds when the response arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the name-to-id scan in fetchChargeCalculation and again in submitRecharge; it keeps
     * its previous value, null at first, when no entry matches.
     */
    private String selectedProviderId;
    /**
     * Static, so a rate loaded by an earlier instance of this screen is still held here; the
     * balance callback reads it only once inrText has text.
     */
    private static String buyRate;
    /**
     * Server-computed total shown in the confirmation popup; it is not sent with the recharge
     * itself.
     */
    private String chargeAmount;

    /**
     * GETs the wallet balance with the auth token header and stores the amount found under the
     * data object. Failures are ignored, leaving walletBalance at its last value and the label
     * unchanged.
     */
    public void getWalletBalance() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApiEndpoints.walletBalanceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonData = jsonObject.getJSONObject(getString(R.string.data));
                    // Kept as a string and parsed only for the multiplication. A non-numeric
                    // amount still shows in the balance label, but the NumberFormatException skips
                    // the INR update.
                    walletBalance = jsonData.getString(getString(R.string.amount));
                    walletBalanceText.setText(getString(R.string.wallet_balance) + walletBalance);
                    // The INR shows once the rate is in; a balance arriving after it recomputes it.
                    if (inrText.getText().length() > 0) {
                        inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(buyRate)));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };
        // Timeout is 90000 ms with one retry, the same policy the other read requests use.
        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }

    /**
     * GETs the live rate with an empty header map, so unlike the other requests it sends no auth
     * token. The buy rate under the current live-rate object drives the INR figure.
     */
    public void getLiveRate() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApiEndpoints.liveRateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonLiveRate = jsonObject.getJSONObject(getString(R.string.current_liverate));
                    // Shown INR value is walletBalance times buy_rate, using whatever balance is
                    // held when this response arrives. For example, balance "2" and rate "80.5"
                    // show 161.0; if the balance has not arrived yet, the initial "0" shows 0.0
                    // until the balance response recomputes it.
                    inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(jsonLiveRate.getString(getString(R.string.buy_rate)))));
                    // Stored only after the multiplication succeeds; if either value fails to
                    // parse, the exception skips this line and buyRate keeps its previous value.
                    buyRate = jsonLiveRate.getString(getString(R.string.buy_rate));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }

    /**
     * Shows a blocking progress dialog and GETs the providers, passing the R.string.five resource
     * as the service_type query value. On success each provider is appended after the placeholder
     * and the spinner gets its adapter. Until then the spinner has no adapter, so getSelectedItem
     * is null and the pay button shows a toast.
     */
    public void loadServiceProviders() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApiEndpoints.serviceProvidersUrl + "?service_type=" + getString(R.string.five), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the body is malformed.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonData = jsonObject.getJSONObject(getString(R.string.data));
                    JSONArray jsonProvider = jsonData.getJSONArray(getString(R.string.service_provider));
                    // Read after the array lookup, so a response without the provider array throws
                    // before status is checked and neither the list nor the toast appears.
                    boolean status = jsonData.getBoolean(getString(R.string.status));
                    if (status) {
                        for (int i = 0; i < jsonProvider.length(); i++) {
                            JSONObject jsonRecord = (JSONObject) jsonProvider.get(i);
                            providerIds.add(jsonRecord.getString(getString(R.string.key_id)));
                            providerNames.add(jsonRecord.getString(getString(R.string.name)));
                            providerIdToName.put(jsonRecord.getString(getString(R.string.key_id)), jsonRecord.getString(getString(R.string.name)));
                        }
                        // Built over the providerNames list itself, with the placeholder as the
                        // default selection.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(ElectricityBillPay.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                        providerSpinner.setAdapter(adapter);
                    } else {
                        Toast.makeText(ElectricityBillPay.this, R.string.no_provider_available, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is closed; the spinner stays without items and no message is
                // shown.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }

    /**
     * POSTs the payment as form parameters. A true status clears the amount, opens SuccessMessage
     * and finishes this screen. A false status opens TransactionFail with the server's error text
     * and also finishes. A body that cannot be parsed gives a retry-later toast and keeps the
     * form.
     */
    public void submitRecharge() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.rechargeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("ElectricityBillPay", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonData = jsonObject.getJSONObject(getString(R.string.data));
                    boolean status = jsonData.getBoolean(getString(R.string.status));
                    if (status) {
                        amountInput.setText("");
                        Intent i = new Intent(getApplicationContext(), SuccessMessage.class);
                        i.putExtra(getString(R.string.title), getString(R.string.recharge_successfull));
                        i.putExtra(getString(R.string.message), getString(R.string.recharge_confirm));
                        startActivity(i);
                        ElectricityBillPay.this.finish();
                    } else {
                        Intent i = new Intent(getApplicationContext(), TransactionFail.class);
                        // If the failure body has no errors field, the JSONException path runs
                        // instead: a toast is shown and the screen stays open.
                        String message = jsonData.getString(getString(R.string.errors));
                        i.putExtra(getString(R.string.Error), message);
                        startActivity(i);
                        ElectricityBillPay.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ElectricityBillPay.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ElectricityBillPay.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Repeats the name-to-id lookup when Volley builds the request body, so the id
                // matches the spinner at send time.
                for (Map.Entry<String, String> entry : providerIdToName.entrySet()) {
                    if (entry.getValue() == providerSpinner.getSelectedItem().toString()) {
                        selectedProviderId = entry.getKey();
                    }
                }
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.service_type), getString(R.string.five));
                params.put(getString(R.string.service_providers), selectedProviderId);
                params.put(getString(R.string.mobilenumber), mobileInput.getText().toString());
                params.put(getString(R.string.amount), amountInput.getText().toString());
                // The only parameter key given as a literal instead of a string resource.
                params.put("accountnumber", accountNumberInput.getText().toString());
                Log.e("ElectricityBillPay", "getParams: " + params.toString());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // No retry: a payment that timed out may still have been made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
    }

    /**
     * Order matters here: views are bound before the listeners use them, and the provider
     * collections are seeded with the placeholder before loadServiceProviders appends the server's
     * entries to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_bill_pay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        /*
         * this code is responsible to check current language and set that language
         */
        AppController.setLocale((Dashboard.languageCode.equalsIgnoreCase("hi"))
                ? "hi" : (Dashboard.languageCode.equalsIgnoreCase("gu"))
                ? "gu" : "en");
        accountNumberInput = (CustomEditText) findViewById(R.id.edtCity);
        providerSpinner = (Spinner) findViewById(R.id.spinneroperator);
        changeContactText = (CustomTextView) findViewById(R.id.Changetxt);
        mobileInput = (CustomEditText) findViewById(R.id.serviceno);
        amountInput = (CustomEditText) findViewById(R.id.rechargeamount);
        rechargeButton = (CustomButton) findViewById(R.id.rechargebtn);
        walletBalanceText = (CustomTextView) findViewById(R.id.currentwallettxt);
        inrText = (CustomTextView) findViewById(R.id.currentinrtxt);
        serviceNoText = (CustomTextView) findViewById(R.id.service_no);
        amountText = (CustomTextView) findViewById(R.id.amount);

        new ActivityHelper(this).init();

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: provider, then customer number, then amount. Only the first
                // failure is flagged, and the charge request starts only when all three pass.
                // With no provider list loaded nothing is selected, and the message is a toast.
                if (providerSpinner.getSelectedItem() == null || providerSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_provider))) {
                    TextView errorText = (TextView) providerSpinner.getSelectedView();
                    if (errorText == null) {
                        Toast.makeText(ElectricityBillPay.this, R.string.provider_not_selected, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(getString(R.string.provider_not_selected));
                } else if (mobileInput.getText().toString().equalsIgnoreCase("")) {
                    mobileInput.setError(getString(R.string.enter_customer_no));
                } else if (amountInput.getText().toString().equalsIgnoreCase("")) {
                    amountInput.setError(getString(R.string.enter_amount));
                } else {
                    fetchChargeCalculation();
                }
            }
        });

        providerIds = new ArrayList();
        providerNames = new ArrayList();
        providerIdToName = new HashMap<>();
        // Placeholder entry under id "0". The click handler rejects the placeholder before any
        // lookup, so this id is never sent.
        providerIds.add("0");
        providerNames.add(getString(R.string.select_provider));
        providerIdToName.put("0", getString(R.string.select_provider));

        changeContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

        // All three requests start at once without waiting on each other. Because their responses
        // can come in any order, both the balance and the rate handlers compute the INR value.
        loadServiceProviders();
        getWalletBalance();
        getLiveRate();
    }

    /**
     * Request code 1 is the contact pick: the first phone number of the chosen contact fills the
     * customer number. A cancelled pick or a contact without a number leaves it as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Two-step lookup: this query gets the picked contact's _ID, and the next finds phone rows
        // with that CONTACT_ID. The first row returned is used, with no sort order given.
        Cursor contact = getContentResolver().query(data.getData(), new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (contact == null) {
            return;
        }
        if (contact.moveToFirst()) {
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact.getString(0)}, null);
            if (phones != null) {
                if (phones.moveToFirst()) {
                    mobileInput.setText(phones.getString(0));
                }
                phones.close();
            }
        }
        // Closed on every path past the null check; the phones cursor is closed in its own block.
        contact.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; super is still called for every item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog, resolves the selected provider id, then GETs the charge for
     * provider, customer number and amount, all carried in the query string. For example, provider
     * id "12", number "98765" and amount "500" give
     * ?service_type=5&service_providers=12&mobile_number=98765&amount=500. A true status opens the
     * confirmation popup; a false status only dismisses the dialog, with no message.
     */
    public void fetchChargeCalculation() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        for (Map.Entry<String, String> entry : providerIdToName.entrySet()) {
            if (entry.getValue() == providerSpinner.getSelectedItem().toString()) {
                selectedProviderId = entry.getKey();
            }
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApiEndpoints.CHARGE_CALCULATION_URL + "?service_type=5"
                        + "&" + "service_providers=" + selectedProviderId
                        + "&" + "mobile_number=" + mobileInput.getText().toString()
                        + "&" + "amount=" + amountInput.getText().toString()
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Keys here are literals, while the other methods read them from string
                    // resources.
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    boolean status = jsonData.getBoolean("status");
                    if (status) {
                        chargeAmount = jsonData.getString("amount");
                        new PopupDialog.Builder(ElectricityBillPay.this)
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
                                        // The Ok button is the only caller of submitRecharge, so
                                        // every payment follows a fresh charge calculation.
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
                    System.out.println("Charge Calculations" + response);

                } catch (Exception ex) {
                    ex.printStackTrace();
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
                Map<String, String> params = new HashMap();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // Same 90000 ms timeout and single retry as the other read requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }


}
