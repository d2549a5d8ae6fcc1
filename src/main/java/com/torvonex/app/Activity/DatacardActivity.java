/*
 * Runs the data-card recharge screen. onCreate binds the form and puts a "0" placeholder into each
 * provider collection. It then starts three independent requests whose responses fill the operator
 * spinner, the wallet balance and the buy rate in whatever order they arrive. The balance and rate
 * handlers share walletAmount and the static buyRate, and whichever lands second shows the
 * converted balance. The recharge button checks the form and divides the amount by buyRate to show
 * the deduction in a confirmation popup. Only Ok calls submitRecharge, which turns the selected
 * provider name back into an id and opens a success or failure screen.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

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

public class DatacardActivity extends AppCompatActivity {
    private Spinner operatorSpinner;
    private ProgressDialog progressDialog;
    private CustomTextView changeText;
    private CustomTextView walletBalanceText;
    private CustomTextView inrText;
    private CustomTextView datacardNoText;
    private CustomTextView amountText;
    /**
     * Filled in step with providerNames: index 0 holds the placeholder id "0", and each provider
     * row from the server appends its id at the same index as its name.
     */
    private ArrayList providerIds;
    /**
     * The spinner adapter is built on this list, so the spinner shows its entries in this order,
     * starting with the select-provider label.
     */
    private ArrayList providerNames;
    /**
     * Maps each id, including "0", to its name. submitRecharge walks these entries to find the id
     * for the name selected in the spinner. A repeated id from the server overwrites the earlier
     * name here, while both names stay in providerNames.
     */
    private HashMap<String, String> providerNamesById;
    /**
     * Written only inside the recharge request's getParams and never reset, so a later submission
     * with no matching entry posts the value from the earlier one, or null if there never was a
     * match.
     */
    private String selectedProviderId;
    private CustomEditText serviceNoInput;
    private CustomEditText amountInput;
    private CustomButton rechargeButton;
    /**
     * The amount divided by buyRate, as text, used only for the popup message. Being static, it is
     * shared by every instance of this activity.
     */
    private static String totalDeduction;

    /**
     * Buy rate as the server sent it, as text, and null until loadBuyRate succeeds. Being static,
     * it outlives the activity, so a new instance can already hold a rate before its own rate
     * response arrives.
     */
    private static String buyRate;
    /**
     * Starts at "0" so that a rate arriving before the balance multiplies by zero and shows 0.0,
     * instead of parsing a null.
     */
    private String  walletAmount="0";
    /**
     * Sends a GET with the session token from Dashboard as a header, then stores data.amount in
     * walletAmount and shows it after the wallet-balance label. The error listener is empty, so a
     * failed request leaves walletAmount and the text as they were.
     */
    public void loadWalletBalance()
    {

        StringRequest request = new StringRequest(Request.Method.GET,
                ApiEndpoints.walletBalanceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            // Every JSON key here is read from a string resource, so changing a
                            // resource's text changes the key the parser looks for.
                            JSONObject data = obj.getJSONObject(getString(R.string.data));


                            walletAmount=data.getString(getString(R.string.amount));
                            walletBalanceText.setText(getString(R.string.wallet_balance)+ walletAmount);
                            // The rate may have come first: convert the balance at it now.
                            if(buyRate!=null)
                            {
                                inrText.setText(String.valueOf(Double.parseDouble(walletAmount)*Double.parseDouble(buyRate)));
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
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put(getString(R.string.token), Dashboard.authToken);
                return params;

            }
        };

        AppController.getInstance().addToRequestQueue(request);

        // Sets a 90-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Sends a GET for the live rate with no token and reads current_liverate.buy_rate. It shows
     * the balance times the rate, then keeps the rate in buyRate. On a JSON or network error
     * buyRate stays as it was, which leaves the recharge button refusing to proceed while it is
     * null.
     */
    public void  loadBuyRate()
    {
        StringRequest request = new StringRequest(Request.Method.GET,
                ApiEndpoints.liveRateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            JSONObject liveRate = obj.getJSONObject(getString(R.string.current_liverate));
                            double inrValue;
                            // Uses walletAmount as it stands when this response lands. With a
                            // balance of 10 and a buy rate of 2.5 it shows 25.0. If the balance
                            // has not loaded yet it shows 0.0, until the balance response converts
                            // it again.
                            inrValue=Double.parseDouble(walletAmount)*Double.parseDouble(liveRate.getString(getString(R.string.buy_rate)));
                            inrText.setText(String.valueOf(inrValue));
                            // Assigned only after the text is set. Volley delivers both responses
                            // on the main thread, so the balance handler never runs between these
                            // two lines.
                            buyRate=liveRate.getString(getString(R.string.buy_rate));


                        }
                        catch(JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();


                // Unlike the other requests in this class, this one adds no token header.
                return params;

            }
        };
        AppController.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Shows a blocking progress dialog, then requests the providers for the service type in the
     * two string resource. submitRecharge posts the same value as service_type. Each returned row
     * is appended after the placeholder in all three collections.
     */
    public void loadProviders() {
        progressDialog = ProgressDialog.show(DatacardActivity.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest req = new StringRequest(Request.Method.GET,
                ApiEndpoints.serviceProvidersUrl + "?service_type=" + getString(R.string.two),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed response cannot leave the
                        // dialog on screen.
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject  data=obj.getJSONObject(getString(R.string.data));
                            Boolean status=data.getBoolean(getString(R.string.status));
                            // Read before status is checked, so a response without
                            // service_provider throws into the catch even when status is false,
                            // and then no toast appears.
                            JSONArray serviceProviderArray=data.getJSONArray(getString(R.string.service_provider));
                            if(status)
                            {
                                JSONObject serviceProviderObject;

                                for(int index=0;index<serviceProviderArray.length();index++)
                                {
                                    serviceProviderObject=(JSONObject) serviceProviderArray.get(index);
                                    providerIds.add(serviceProviderObject.getString(getString(R.string.key_id)));
                                    providerNames.add(serviceProviderObject.getString(getString(R.string.name)));
                                    providerNamesById.put(serviceProviderObject.getString(getString(R.string.key_id)), serviceProviderObject.getString(getString(R.string.name)));
                                }
                                // The adapter is set only here. The placeholder entries added in
                                // onCreate appear only once this response succeeds with status
                                // true.
                                ArrayAdapter adapter = new ArrayAdapter(

                                        DatacardActivity.this, android.R.layout.simple_dropdown_item_1line, providerNames
                                );
                                operatorSpinner.setAdapter(adapter);
                            }else
                            {
                                // Shows the toast and never sets an adapter, so the spinner stays
                                // without items.
                                ToastHelper.showToast(R.string.no_provider_available,getApplicationContext());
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
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put(getString(R.string.token), Dashboard.authToken);
                return params;

            }
        };

        AppController.getInstance().addToRequestQueue(req);

        req.setRetryPolicy(new DefaultRetryPolicy(90000,
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Posts the recharge with the token header under a progress dialog. On status true it clears
     * the amount, opens SuccessMessage with title and message extras, and closes this screen. On
     * false it passes data.errors to TransactionFail and closes. A JSON error keeps the user on
     * the form with a toast.
     */
    public void submitRecharge()
    {
        progressDialog = ProgressDialog.show(DatacardActivity.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.rechargeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject data = obj.getJSONObject(getString(R.string.data));
                            Boolean status = data.getBoolean(getString(R.string.status));
                            if(status)
                            {
                                amountInput.setText("");
                                Intent intent=new Intent(getApplicationContext(),SuccessMessage.class);
                                intent.putExtra(getString(R.string.title),getString(R.string.recharge_successfull));
                                intent.putExtra(getString(R.string.message),getString(R.string.recharge_confirm));
                                startActivity(intent);
                                finish();

                            }else
                            {
                                Intent failureIntent=new Intent(getApplicationContext(),TransactionFail.class);
                                // getString throws if errors is absent. That lands in the catch
                                // below, with the dialog already dismissed.
                                failureIntent.putExtra(getString(R.string.Error),data.getString(getString(R.string.errors)));
                                startActivity(failureIntent);
                                finish();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(R.string.try_latter,getApplicationContext());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error closes the dialog and asks to try later. The user stays
                        // on the form with the inputs kept.
                        progressDialog.dismiss();
                        ToastHelper.showToast(R.string.try_latter,getApplicationContext());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put(getString(R.string.token), Dashboard.authToken);
                return params;

            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body. It scans every entry of
                // providerNamesById for the name currently selected in the spinner, and the loop
                // does not stop at a match.
                Iterator item=providerNamesById.entrySet().iterator();
                Map.Entry pair;
                while(item.hasNext())
                {
                    pair=(HashMap.Entry)item.next();
                    if(pair.getValue()==operatorSpinner.getSelectedItem().toString())
                    {
                        selectedProviderId= (String) pair.getKey();

                    }
                }
                // Parameter names and the service type come from string resources. The datacard
                // number goes under the mobilenumber key.
                Map<String, String> params = new HashMap<>();

                params.put(getString(R.string.service_type), getString(R.string.two));
                params.put(getString(R.string.service_providers), selectedProviderId);
                params.put(getString(R.string.mobilenumber), serviceNoInput.getText().toString());
                params.put(getString(R.string.amount), amountInput.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request);

        // The payment is never sent again on a timeout, so it cannot be charged twice.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Binds the views and registers the recharge handler before the provider collections exist.
     * The handler reads them only on a later click, and the three loads start only after the
     * placeholder is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // Back Button in the toolbar
        if (getSupportActionBar() != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        String   lang;
        // Only hi and gu, in any letter case, are passed through, and every other language code
        // falls back to en.
        if (Dashboard.languageCode.equalsIgnoreCase("hi")) {
            lang="hi";
        }
        else if (Dashboard.languageCode.equalsIgnoreCase("gu")) {
            lang="gu";
        }else
        {
            lang="en";
        }
        AppController.setLocale(lang);
        operatorSpinner=(Spinner)findViewById(R.id.spinneroperator) ;
        changeText=(CustomTextView)findViewById(R.id.Changetxt);
        serviceNoInput=(CustomEditText)findViewById(R.id.serviceno);
        amountInput=(CustomEditText)findViewById(R.id.rechargeamount);
        rechargeButton=(CustomButton)findViewById(R.id.rechargebtn);
        walletBalanceText=(CustomTextView)findViewById(R.id.currentwallettxt);
        inrText=(CustomTextView)findViewById(R.id.currentinrtxt);
        datacardNoText=(CustomTextView)findViewById(R.id.datacard_no);
        amountText=(CustomTextView)findViewById(R.id.amount);
        // The checks run in order and the first failure stops: nothing selected, placeholder
        // selected, empty number, empty amount, unparsable amount, no rate yet. Only when all pass
        // does the confirmation popup appear.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no providers loaded the spinner has no item at all.
                if(operatorSpinner.getSelectedItem()==null)
                {
                    ToastHelper.showToast(R.string.provider_not_selected,getApplicationContext());
                }
                else if(operatorSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_provider)))
                {
                    // On the placeholder, the selected row's own TextView gets an error mark and
                    // red text, and its label is replaced with the provider-not-selected message.
                    TextView errorText=(TextView)operatorSpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(R.string.provider_not_selected);

                }
                else if(serviceNoInput.getText().toString().equalsIgnoreCase(""))
                {
                    serviceNoInput.setError(getString(R.string.enter_datacard_no));
                }
                else if(amountInput.getText().toString().equalsIgnoreCase("")) {
                    amountInput.setError(getString(R.string.enter_amount));
                }else
                {

                    double amount;
                    try {
                        // Parsed here only to compute the deduction. The raw text from amountInput
                        // is what gets posted.
                        amount=Double.parseDouble(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amountInput.setError(getString(R.string.enter_valid_amount));
                        return;
                    }
                    if(buyRate==null)
                    {
                        // No rate has come yet, or its request failed.
                        ToastHelper.showToast(R.string.try_latter,getApplicationContext());
                        return;
                    }
                    // Worked example: an amount of 100 with buyRate "2.5" gives 100 / 2.5 = 40.0,
                    // shown as "Total ALC deduct :  40.0".
                    totalDeduction= String.valueOf(amount/Double.parseDouble(buyRate));

                        // Only the positive callback calls submitRecharge. Cancel runs an empty
                        // callback, so nothing is sent.
                        new PopupDialog.Builder(DatacardActivity.this)
                                .setTitle("Are you sure ?")
                                .setMessage("Total ALC deduct :  "+totalDeduction)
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
            }
        });

        providerIds=new ArrayList<>();
        providerNames=new ArrayList<>();
        providerNamesById=new HashMap<>();
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The placeholder gets id "0" at index 0, so the spinner opens on the select-provider
        // label and the click handler can recognise that label.
        providerIds.add("0");
        providerNames.add(getString(R.string.select_provider));
        providerNamesById.put("0",getString(R.string.select_provider));


        //Loading the service Provider Data
        loadProviders();
        //Loading the Wallet Balance of the User
        loadWalletBalance();
        //Loading the Buy Rate
        loadBuyRate();


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar Up arrow closes this screen, and the event still goes on to the
            // superclass.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
