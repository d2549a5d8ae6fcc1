/*
 * Lets the user type a loyalty ID on an on-screen keypad, checks it with the server, and then
 * moves on to the amount-entry screen. initViews wires the digit, backspace and enter buttons to
 * this fragment's onClick, which edits one shared text field or, for enter, checks the length and
 * calls sendLoyaltyRequest. That method sends an authenticated GET with the ID as a query
 * parameter. If the response's status flag is true, it opens EnterAmountPaidActivity with the ID
 * and finishes the host activity. Otherwise it shows a toast. A progress dialog is shown before
 * the request, and the callbacks that run while the fragment is attached dismiss it.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Activity.EnterAmountPaidActivity;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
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

public class FragmentTerminalID extends Fragment implements View.OnClickListener {
    private View rootView;
    private CustomButton digitButton0;
    private CustomButton digitButton1;
    private CustomButton digitButton2;
    private CustomButton digitButton3;
    private CustomButton digitButton4;
    private CustomButton digitButton5;
    private CustomButton digitButton6;
    private CustomButton digitButton7;
    private CustomButton digitButton8;
    private CustomButton digitButton9;
    private CustomButton backSpaceButton;
    private CustomButton enterButton;
    private CustomEditText loyaltyIdField;
    /**
     * Bound to the same view as loyaltyIdField (both come from editText1), so digits typed on the
     * keypad are exactly the text that enter validates and sends.
     */
    private CustomEditText numberDisplay;
    private CustomEditText alternateDisplay;
    /**
     * Reset to 0 when backspace removes a '.' or when clear runs; nothing shown here sets it to
     * anything else.
     */
    private int dotState = 0;
    private String pendingExpression = "";
    /**
     * Holds a copy of the display text, taken at the start of each backspace.
     */
    private String currentInput = "";
    private Double lastValue = 0.0;
    /**
     * The loyalty ID is appended to this as the loyalty_id query parameter.
     */
    private String baseUrl = ApiEndpoints.USER_BY_LOYALTY_ID_URL;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Quick Pay");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_terminalid, container, false);
        initViews();
        return rootView;
    }

    /**
     * Requires rootView to be set, which onCreateView does before calling this.
     */
    public void initViews() {
        loyaltyIdField = (CustomEditText) rootView.findViewById(R.id.editText1);
        loyaltyIdField.setHint("Enter LID");
        numberDisplay = (CustomEditText) rootView.findViewById(R.id.editText1);
        // Starts each new view with an empty ID.
        numberDisplay.setText("");
        digitButton0 = (CustomButton) rootView.findViewById(R.id.num0);
        digitButton1 = (CustomButton) rootView.findViewById(R.id.num1);
        digitButton2 = (CustomButton) rootView.findViewById(R.id.num2);
        digitButton3 = (CustomButton) rootView.findViewById(R.id.num3);
        digitButton4 = (CustomButton) rootView.findViewById(R.id.num4);
        digitButton5 = (CustomButton) rootView.findViewById(R.id.num5);
        digitButton6 = (CustomButton) rootView.findViewById(R.id.num6);
        digitButton7 = (CustomButton) rootView.findViewById(R.id.num7);
        digitButton8 = (CustomButton) rootView.findViewById(R.id.num8);
        digitButton9 = (CustomButton) rootView.findViewById(R.id.num9);
        backSpaceButton = (CustomButton) rootView.findViewById(R.id.backSpace);
        enterButton = (CustomButton) rootView.findViewById(R.id.enter);
        // Every keypad button shares this fragment as its listener, and onClick tells them apart
        // by view id.
        digitButton0.setOnClickListener(this);
        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        backSpaceButton.setOnClickListener(this);
    }

    public void sendLoyaltyRequest() {
        // The dialog is not cancelable, so only the request callbacks can close it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.loading), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        // A transparent background leaves only the custom progress layout visible, not the
        // default dialog frame.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uri.encode escapes the ID so any reserved characters cannot
        // break the query string.
        StringRequest strReq = new StringRequest(Request.Method.GET, baseUrl + "?loyalty_id=" + Uri.encode(loyaltyIdField.getText().toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley may deliver the response after the fragment has detached, and getString
                // and getActivity need it attached, so late responses are dropped.
                if (!isAdded()) return;
                try {
                    // Expects a top-level object whose "data" member, named by a string resource,
                    // holds the status flag.
                    JSONObject jObj = new JSONObject(response).getJSONObject(getString(R.string.data));
                    // The result is discarded; the call is here so that a response without a user
                    // object throws and takes the try-later path.
                    jObj.getJSONObject(getString(R.string.user));
                    if (jObj.getBoolean(getString(R.string.status))) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getActivity(), EnterAmountPaidActivity.class);
                        intent.putExtra("loyaltyid", loyaltyIdField.getText().toString());
                        startActivity(intent);
                        // Finishing the host means pressing back on the amount screen does not
                        // return to this keypad.
                        getActivity().finish();
                        return;
                    }
                    ToastHelper.showToast(getString(R.string.usre_not_found), getActivity());
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    ValidationUtils.showMessage(getActivity(), getString(R.string.try_latter));
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                ToastHelper.showToast(getString(R.string.try_latter), getActivity());
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from Dashboard.authToken when Volley builds the request, not
                // when this fragment was created.
                headers.put(FragmentTerminalID.this.getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
        // 90000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry uses the same
        // timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backSpace:
                // The display is the source of truth, so it is re-read rather than relying on
                // earlier state.
                this.currentInput = numberDisplay.getText().toString();
                if (this.currentInput.length() > 0) {
                    if (this.currentInput.endsWith(".")) {
                        this.dotState = 0;
                    }
                    // The default is to drop one character; the branches below may trim more.
                    String shortened = this.currentInput.substring(0, this.currentInput.length() - 1);
                    // The scan starts with depth 1 for the final ')' and stops at its matching
                    // '('. Everything from that '(' onward is removed. Example: "12(3.4)" scans
                    // '4', then '.', which resets dotState, then '3', then '(' at index 2, so the
                    // result is "12". If no match is found, start stays at length-2, so two
                    // characters are removed.
                    if (this.currentInput.endsWith(")")) {
                        // Drop the whole bracketed group that ends with the last ')'
                        char[] chars = this.currentInput.toCharArray();
                        int start = chars.length - 2;
                        int depth = 1;
                        for (int index = chars.length - 2; index >= 0; index--) {
                            if (chars[index] == ')') {
                                depth++;
                            } else if (chars[index] == '(') {
                                depth--;
                            } else if (chars[index] == '.') {
                                this.dotState = 0;
                            }
                            if (depth == 0) {
                                start = index;
                                break;
                            }
                        }
                        shortened = this.currentInput.substring(0, start);
                    }
                    // Removes a lone minus sign.
                    if (shortened.equals("-")) {
                        shortened = "";
                    }
                    // If the rest ends in "sqrt", the whole text is cleared rather than leaving a
                    // function name with no argument.
                    if (shortened.endsWith("sqrt")) {
                        shortened = "";
                    }
                    // Drops a trailing caret along with the removed digit, so "2^3" becomes "2".
                    if (shortened.endsWith("^")) {
                        shortened = shortened.substring(0, shortened.length() - 1);
                    }
                    numberDisplay.setText(shortened);
                    return;
                }
                return;
            // Resets both displays and the pending expression.
            case R.id.clear:
                alternateDisplay.setText("");
                numberDisplay.setText("");
                this.dotState = 0;
                this.pendingExpression = "";
                return;
            case R.id.enter:
                // An empty field or any text shorter than 16 characters is rejected before any
                // request is made. Exactly 16 characters passes.
                if (loyaltyIdField.getText().toString().equalsIgnoreCase("") || loyaltyIdField.getText().toString().length() < 16) {
                    ToastHelper.showToast(R.string.enter_valid_loyaltyid, getActivity());
                    return;
                } else {
                    sendLoyaltyRequest();
                    return;
                }
            default:
                // The same view id is switched on again; each digit button appends its digit to
                // the display, and other ids do nothing.
                switch (v.getId()) {
                    case R.id.num0:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "0");
                        return;
                    case R.id.num1:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "1");
                        return;
                    case R.id.num2:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "2");
                        return;
                    case R.id.num3:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "3");
                        return;
                    case R.id.num4:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "4");
                        return;
                    case R.id.num5:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "5");
                        return;
                    case R.id.num6:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "6");
                        return;
                    case R.id.num7:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "7");
                        return;
                    case R.id.num8:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "8");
                        return;
                    case R.id.num9:
                        this.numberDisplay.setText(this.numberDisplay.getText() + "9");
                        return;
                    default:
                        return;
                }
        }
    }
}
