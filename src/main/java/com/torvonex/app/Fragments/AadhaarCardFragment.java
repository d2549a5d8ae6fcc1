/*
 * Collects a 12-digit number, checks it locally and posts it to the verification endpoint. On a
 * positive reply it opens the OTP screen with the number and closes the current activity.
 * onCreateView wires the button, whose handler runs the checks in order and calls
 * submitAadhaarNumber only when all of them pass. That method shows a progress dialog and sends
 * the request, and the response or error callback dismisses the dialog.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Activity.OtpVerificationForKYC;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ValidationUtils2;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AadhaarCardFragment extends Fragment{

    Button verifyButton;
    View rootView;
    CustomEditText cardNumberInput;
    private ProgressDialog progressDialog;


    /**
     * Runs in two stages. The pattern must match the whole string, so "1234 5678 9012" fails on
     * its spaces. Only a string of exactly 12 digits reaches ValidationUtils2.isValid, and its
     * answer becomes the result.
     */
    public static boolean isValidAadhaarNumber(String number) {

        boolean valid = true;

        Pattern pattern = Pattern.compile("\\d{12}");

        boolean twelveDigits = pattern.matcher(number).matches();

        if (!twelveDigits)

            valid = false;

        else

            valid = ValidationUtils2.isValid(number);

        return valid;

    }

    private void submitAadhaarNumber()
    {
        // The dialog is shown first and then given a custom layout. The transparent window
        // background leaves only that layout visible. The dialog stays up until a callback
        // dismisses it.
        progressDialog =  ProgressDialog.show(getActivity(), "Please wait", "Processing...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest  = new StringRequest(Request.Method.POST, ApiEndpoints.AADHAAR_VERIFY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached. getActivity would then be
                // null, and the toasts and intent below could not run.
                if (!isAdded()) return;
                Log.e("AadhaarCardFragment", "onResponse: "+response );
                progressDialog.dismiss();

                try {
                    // The reply must hold a top-level "data" object with a boolean "status" and,
                    // on success, a string "result". A missing key throws JSONException, which is
                    // only printed; by then the dialog is already dismissed.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    Boolean status = jsonObject.getBoolean("status");

                    if (status) {

                        String message = jsonObject.getString("result");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), OtpVerificationForKYC.class);
                        // The number is read from the field again at reply time, so the extra
                        // carries whatever the field holds then.
                        intent.putExtra("aadhaarno",cardNumberInput.getText().toString());
                        startActivity(intent);
                        // Finishing the host activity means going back from the OTP screen does
                        // not return here.
                        getActivity().finish();

                    } else {
                        Toast.makeText(getActivity(), "Invalid Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls this while building the request, so the header carries
                // Dashboard.authToken as it stands at send time.
                params.put("token", Dashboard.authToken);
                return params;
            }


            @Override
            protected Map<String, String> getParams() {
                // The number is sent as the form field "aadhaarno" and read from the input when
                // the body is built.
                Map<String, String> params_aadhaar = new HashMap<>();

                params_aadhaar.put("aadhaarno", cardNumberInput.getText().toString());
                Log.e("AadhaarCardFragment", "getParams" );
                return params_aadhaar;
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // Sets a 90 s timeout, one retry and a backoff multiplier of 1. The retry's timeout grows
        // to 90 + 90 = 180 s, and there are at most two attempts.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(90000, 1, 1)));



    }





    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.aadharcard_fragment, container, false);
        cardNumberInput = (CustomEditText) rootView.findViewById(R.id.cardNumber);
        verifyButton = (Button) rootView.findViewById(R.id.verify);



        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order and stop at the first failure: an empty field, then a
                // length other than 12, then the full check. "12345" gets "Please Enter Valid
                // Detail". Twelve characters containing a letter pass the length check but fail
                // isValidAadhaarNumber and get "Please Enter Valid Number".
                if (cardNumberInput.getText().toString().equals("")) {

                    cardNumberInput.setError("Please Enter Detail");


                }
                else if (cardNumberInput.getText().toString().length()!=12)
                {
                    cardNumberInput.setError("Please Enter Valid Detail");

                }
                else {
                          if (isValidAadhaarNumber(cardNumberInput.getText().toString()))
                          {
                              submitAadhaarNumber();

                          }
                          else {

                              cardNumberInput.setError("Please Enter Valid Number");
                          }

                    }
                }
        });

        return rootView;
    }
}
