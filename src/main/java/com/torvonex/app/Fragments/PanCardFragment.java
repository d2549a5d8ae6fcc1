/*
 * Checks the format of a PAN number on the device and, if it matches, posts it to the verification
 * endpoint and shows the server's verdict as a toast. onCreateView binds the input field and the
 * verify button. The button runs isValidPan, and only a match leads to verifyPan. verifyPan shows
 * a progress dialog and sends the number as the form field pan_number with a token header. Its
 * callbacks close the dialog while the fragment is still attached.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PanCardFragment extends Fragment {
    View rootView;
    CustomEditText cardNumberField;
    Button verifyButton;
    private ProgressDialog progressDialog;
    Boolean busy = false;

    private void verifyPan() {

        progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Processing...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest strReq;
        // The body is the form map built in getParams().
        strReq = new StringRequest(Request.Method.POST, ApiEndpoints.PAN_VERIFY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        Log.e("PanCardFragment", "onResponse: "+response );
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        progressDialog.dismiss();
                        try {
                            // Expects {"data": {"status": boolean}}. true gives the success toast,
                            // and false gives the "enter valid details" toast.
                            JSONObject jObj = new JSONObject(response).getJSONObject("data");
                            Boolean status = jObj.getBoolean("status");

                            (status ? Toast.makeText(getActivity(), "Pan Card Verified Successfully.", Toast.LENGTH_SHORT)
                                    : Toast.makeText(getActivity(), "Please Enter Valid Details.", Toast.LENGTH_SHORT)).show();


                        } catch (JSONException e) {
                            // A malformed response is only printed to the log, and the user sees
                            // no message.
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // Network failures close the dialog without telling the user anything.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", Dashboard.authToken);
                return headers;
            }

             @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("pan_number", cardNumberField.getText().toString());
                Log.e("PanCardFragment", "getParams" );
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);

        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pancard_fragment, container, false);
        cardNumberField = (CustomEditText) rootView.findViewById(R.id.cardNumber);
        // All three callbacks are empty, so typing in the field triggers nothing here.
        cardNumberField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        verifyButton = (Button) rootView.findViewById(R.id.verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local format check gates the network call, so invalid input never reaches
                // the server.
                if (isValidPan(cardNumberField.getText().toString())) {
                    verifyPan();
                } else {
                    Toast.makeText(getActivity(), "Please Enter Valid Pan Number", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootView;
    }

    /**
     * matches() requires the whole string to fit: five uppercase letters, then four digits, then
     * one uppercase letter. For example, "ABCDE1234F" passes, while "abcde1234f" (lowercase) and
     * "ABCDE1234FG" (too long) both fail. The pattern is compiled again on each call.
     */
    public boolean isValidPan(String pan) {

        Pattern pattern;
        Matcher matcher;

        String PAN_PATTERN = "[A-Z]{5}[0-9]{4}[A-Z]{1}";
        pattern = Pattern.compile(PAN_PATTERN);
        matcher = pattern.matcher(pan);
        return matcher.matches();

    }
}
