/*
 * Lets the user enter an amount to pay to the account named by the "loyaltyid" intent extra,
 * converts it to a coin amount and, once the user confirms, posts a request and moves on to
 * ConfirmTransactionActivity. When a network is connected, onCreate starts three independent GET
 * requests: fetchUserDetails fills the name and mobile number, fetchWalletBalance fills
 * walletBalance, and fetchLiveRate fills buyRate. Their responses can arrive in any order, so the
 * send button checks walletBalance and buyRate itself and asks the user to try again while either
 * is missing. Every request sends Dashboard.authToken as a header.
 */
package com.torvonex.app.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dialog.view.info.DialogBuilder;
import com.dialog.view.info.listener.DialogClickListener;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.torvonex.app.util.ValidationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterAmountPaidActivity extends AppCompatActivity
{
    /**
     * Set by the send button just before the confirmation dialog, so it is filled whenever sendOtp
     * runs from that dialog; sendOtp forwards it as a string.
     */
    Double coinAmount;
    /**
     * Set only by fetchLiveRate when buy_at is not the text "null"; otherwise it stays null, and
     * the send button shows the try-again message. It is the divisor for coinAmount.
     */
    String buyRate;
    /**
     * Filled from the user's mobile_no only when fetchUserDetails gets a true status; sendOtp
     * passes it on as the user extra, so it is null if that lookup has not succeeded.
     */
    private String mobileNumber;
    private CustomTextView userAddressView;
    private CustomTextView userNameView;
    private CustomTextView promoCodeView;
    private CustomEditText amountField;
    private CustomEditText messageField;
    /**
     * Shared by fetchUserDetails and sendOtp; each call replaces it with a new dialog the user
     * cannot cancel, and their listeners dismiss whichever dialog is current when the response
     * comes back.
     */
    private ProgressDialog progressDialog;
    private String paymentUrl = ApiEndpoints.TRANSFER_URL;
    /**
     * Read from the "loyaltyid" extra in onCreate and added as a query parameter by
     * fetchUserDetails, so it must be set before that call.
     */
    private String loyaltyId;
    /**
     * Stays "" until fetchWalletBalance succeeds. The send button parses it with
     * Double.parseDouble, which throws NumberFormatException on "", so while it is "" the send
     * button shows the try-again message instead.
     */
    private String walletBalance = "";
    private String userDetailsUrl = ApiEndpoints.USER_BY_LOYALTY_ID_URL;

    /**
     * Method to show the network connection status
     *
     * @param isConnected : Network connection state
     */
    public void showNetworkStatus(boolean isConnected)
    {
        if (!isConnected)
        {
            ToastHelper.showToast(R.string.internetoff, getApplicationContext());
        }
    }

    /**
     * Fetches the current live rate and keeps its buy_at value as text in buyRate; sell_at is read
     * but not stored. A JSON error or a failed request leaves buyRate as it was, so the send
     * button keeps asking the user to try later.
     */
    public void fetchLiveRate()
    {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.liveRateUrl, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                Log.e("EnterAmountPaidActivity", "onResponse: " + response);
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject liveRate = jsonObject.getJSONObject(getString(R.string.key_current_liverate));
                    String sell_at = liveRate.getString(getString(R.string.key_sell_at));
                    if (!sell_at.equalsIgnoreCase("null"))
                    {
                    }
                    String buy_at = liveRate.getString(getString(R.string.key_buy_at));
                    // The comparison ignores case, so "NULL" is skipped as well, and buyRate keeps
                    // its previous value.
                    if (!buy_at.equalsIgnoreCase("null"))
                    {
                        buyRate = liveRate.getString(getString(R.string.key_buy_at));
                        Log.e("EnterAmountPaidActivity", "onResponse: " + buyRate);

                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        })
        {
            @Override
            public java.util.Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // Sends Dashboard.authToken under the literal header name "token"; the other
                // requests in this class take the name from R.string.token.
                headers.put("token", Dashboard.authToken);

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // 90-second timeout with one retry; Volley grows the timeout by the 1.0 backoff
        // multiplier, so the retry waits up to 180 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

    }

    /**
     * Stores data.amount from the wallet-balance response as text in walletBalance, which the send
     * button later parses as a double. It shows no dialog or message; after a failed request or a
     * JSON error walletBalance keeps its value, which is "" on first load.
     */
    public void fetchWalletBalance()
    {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.walletBalanceUrl, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject(getString(R.string.data));
                    walletBalance = data.getString(getString(R.string.amount));

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        })
        {
            @Override
            public java.util.Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

    }

    /**
     * Looks up the payee by loyaltyId and shows the name and address. On a false status it shows
     * user-not-found and closes this screen, since there is no one to pay. The progress dialog
     * cannot be cancelled by the user, so each branch, including the error listener, dismisses it.
     */
    public void fetchUserDetails()
    {
        //Initializing progress dialog
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        StringRequest sr = new StringRequest(Request.Method.GET, userDetailsUrl + "?loyalty_id=" + loyaltyId, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {

                try
                {
                    Log.e("EnterAmountPaidActivity", "onResponse: " + response);

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject(getString(R.string.data));
                    // data.user is read before status is checked, so a response without a user
                    // object goes to the JSONException branch and shows try-later instead of
                    // user-not-found.
                    JSONObject user = data.getJSONObject(getString(R.string.user));

                    if (data.getBoolean(getString(R.string.status)))
                    {
                        progressDialog.dismiss();
                        mobileNumber = user.getString("mobile_no");

                        userNameView.setText(user.getString(getString(R.string.key_firstname)) + " " + user.getString(getString(R.string.key_lastname)));
                        // onCreate sets the address view to GONE, so this text is filled but not
                        // visible.
                        userAddressView.setText(user.getString(getString(R.string.address)));
                    } else
                    {
                        ToastHelper.showToast(getString(R.string.usre_not_found), getApplicationContext());
                        progressDialog.dismiss();
                        finish();
                    }

                } catch (JSONException e)
                {
                    ValidationUtils.showMessage(EnterAmountPaidActivity.this, getString(R.string.try_latter));
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                progressDialog.dismiss();
            }
        })
        {
            @Override
            public java.util.Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Posts to the transfer URL. When data.status is true it opens ConfirmTransactionActivity with
     * the coin amount, the payee's mobile number and the message, then finishes so Back does not
     * return here. A false status, a JSON error or a request error shows try-later and keeps the
     * user here with the values they entered.
     */
    public void sendOtp()
    {
        //Initializing progress dialog
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        StringRequest sr = new StringRequest(Request.Method.POST, paymentUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {

                try
                {
                    Log.e("EnterAmountPaidActivity", "onResponse: " + response);

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject(getString(R.string.data));
                    if (data.getBoolean(getString(R.string.status)))
                    {
                        progressDialog.dismiss();

                        ToastHelper.showToast(getString(R.string.otp_sent_tonumber), getApplicationContext());

                        Intent intent = new Intent(EnterAmountPaidActivity.this, ConfirmTransactionActivity.class);
                        // String.valueOf turns a coinAmount of 2.0 into "2.0" for the next screen.
                        intent.putExtra(getString(R.string.Amount), String.valueOf(coinAmount));
                        intent.putExtra(getString(R.string.user), mobileNumber);
                        intent.putExtra(getString(R.string.message), messageField.getText().toString());

                        startActivity(intent);
                        finish();
                    } else
                    {
                        ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());

                        progressDialog.dismiss();
                    }

                } catch (JSONException e)
                {
                    ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                progressDialog.dismiss();
            }
        })
        {
            @Override
            public java.util.Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);

                return headers;
            }

            @Override
            protected java.util.Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Reads the loyalty id before any request needs it and wires both click listeners. It then
     * starts the three fetches only when a network is connected; offline, none of them run, so the
     * send button shows try-later for as long as this screen is open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_amount_paid);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loyaltyId = getIntent().getStringExtra("loyaltyid");
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        promoCodeView = (CustomTextView) findViewById(R.id.promocode);
        amountField = (CustomEditText) findViewById(R.id.amount);
        messageField = (CustomEditText) findViewById(R.id.message);

        amountField.setHint("Enter Amount (\u20b9)");

        userAddressView = (CustomTextView) findViewById(R.id.useraddress);
        userAddressView.setVisibility(View.GONE);
        userNameView = (CustomTextView) findViewById(R.id.username);

        final FloatingActionButton transferImage = (FloatingActionButton) findViewById(R.id.sendmoney);
        transferImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the exact texts "", "." and "0.0" are rejected here; other zero forms such
                // as "0" or "0.00" reach the checks below.
                if (!amountField.getText().toString().equals("") && !amountField.getText().toString().equals(".") && !amountField.getText().toString().equals("0.0"))
                {
                    // Checks run in this order and the first one that fails shows its message:
                    // balance not in, negative balance, empty message, missing KYC status, zero
                    // balance, then rate not in. Only when all pass is the confirmation dialog
                    // shown.
                    if (walletBalance.equals(""))
                    {
                        ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                        return;
                    }
                    else if (Double.parseDouble(walletBalance) < 0)
                    {
                        // Only a strictly negative balance gets this message; a balance of exactly
                        // 0 passes here and is caught by the insufficient-balance check further
                        // down.
                        ToastHelper.showToast(getString(R.string.wallet_balance_low), getApplicationContext());
                        return;
                    }
                    else if (amountField.getText().toString().equalsIgnoreCase(""))
                    {
                        ToastHelper.showToast(getString(R.string.amount_not_blank), getApplicationContext());
                        return;
                    }
                    else if (messageField.getText().toString().equalsIgnoreCase(""))
                    {
                        // No return is needed here: in this else-if chain, reaching any message
                        // branch skips the dialog.
                        ToastHelper.showToast(getString(R.string.message_blank), getApplicationContext());
                    }
                    else if (FragmentPageHome.kycVerified.equalsIgnoreCase("null") || FragmentPageHome.kycVerified.equalsIgnoreCase(""))
                    {
                        // kycVerified is a static field on FragmentPageHome; it counts as missing
                        // when it is "" or the text "null" in any case, and any other value passes
                        // this check.
                        ToastHelper.showToast(getString(R.string.kyc_not_verified), getApplicationContext());
                    }
                    else if (Double.parseDouble(walletBalance) <= 0)
                    {
                        ToastHelper.showToast(getString(R.string.insufficeint_balance), getApplicationContext());
                    }
                    else if (buyRate == null)
                    {
                        ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                    }
                    else
                    {
                        // Example: 500 entered with a buyRate of "250" gives 2.0, shown as "Pay:
                        // 2.0 ALC". An entry of "0" gives 0.0.
                        coinAmount = (Double.parseDouble(amountField.getText().toString())) / Double.parseDouble(buyRate);
                        DialogBuilder dialog = new DialogBuilder(EnterAmountPaidActivity.this);
                        dialog
                                .setTitle(R.string.areyousure)
                                .setMessage("Pay: " + coinAmount + " ALC")
                                .setHeaderColor(R.color.colorPrimary)
                                .setDialogIcon(R.drawable.ic_dialog_info, R.color.white)

                                .setCancelable(true)
                                .setPositiveButtonText(getString(R.string.dialog_yes_button))
                                .setPositiveButtonBackgroundColor(R.color.colorPrimary).setPositiveButtonTextColor(R.color.white)
                                .setNegativeButtonText(getString(R.string.dialog_no_button))
                                .setNegativeButtonBackgroundColor(R.color.colorPrimary).setNegativeButtonTextColor(R.color.white)
                                .setPositiveButtonClick(new DialogClickListener()
                                {

                                    @Override
                                    public void onClick()
                                    {
                                        // Nothing is sent until the user confirms; the negative
                                        // button only closes the dialog.
                                        sendOtp();

                                    }


                                })

                                .setNegativeButtonClick(new DialogClickListener()
                                {
                                    @Override
                                    public void onClick()
                                    {

                                    }
                                })
                                .show();
                    }

                } else
                {
                    ToastHelper.showToast(getString(R.string.enter_valid_amount), getApplicationContext());
                }
            }
        });

        // Both dialog buttons only dismiss it; nothing is read from the dialog's views or sent
        // anywhere.
        promoCodeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Dialog dialog = new Dialog(EnterAmountPaidActivity.this);

                dialog.setContentView(R.layout.dialogpromocode);
                dialog.setTitle(R.string.apply_promo);
                // Makes the dialog fill the screen in both directions.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Button btnDone = (Button) dialog.findViewById(R.id.btnDone);
                Button btnClose = (Button) dialog.findViewById(R.id.btnclose);
                btnDone.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                btnClose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        //Initializing connectivity manager
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        //Fetching network info
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        //Checking if we are connected to network or not
        if (networkInfo != null && networkInfo.isConnected())
        {
            // Passing true only skips the toast, because showNetworkStatus acts only on a lost
            // connection.
            showNetworkStatus(true);

            fetchUserDetails();
            fetchWalletBalance();
            fetchLiveRate();

        } else
        {
            showNetworkStatus(false);
        }
    }

    /**
     * @param item : menu item
     * @returns boolean
     * Used to capture click event from menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Switch case to handle menu items according to their respective ids
        switch (item.getItemId())
        {
            //Home button
            case android.R.id.home:
                // finish() closes the screen, and the break still lets super handle the item
                // afterwards.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
