/*
 * Converts between a weight in grams and an ALC amount as the user types, using two rates fetched
 * from the server when the screen opens, and hands the pair to Checkout. isAlcMode picks the
 * direction: in weight mode grams are multiplied by liveRate, and in ALC mode the entry is
 * multiplied by unitRate. Tapping the gram_amount label flips the mode and clears both values. The
 * sell, delivered and gift cards each show a notice and open their own screen.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldActivity extends AppCompatActivity implements View.OnClickListener
{
    CardView sellCard ,deliveredCard , giftCard;
    Button redeemButton;
    /**
     * False means the input is a weight in grams; true means the input is in ALC.
     */
    boolean isAlcMode = false;
    EditText amountInput;
    String unitRate,inputValue,alcValue,enteredAmount;
    RequestQueue requestQueue;
    private ProgressDialog progressDialog;
    TextView liveRateText,amountText,gramAmountText,unitLabel,alcLabel;
    /**
     * Static, so a rate fetched by an earlier instance is already there before this instance's
     * request returns.
     */
    static String liveRate;

    /**
     * Flips the mode and relabels the hint, the toggle text and the units to match. It then clears
     * input and output so that no value is left showing in the other unit.
     */
    public void toggleMode(){

        if(isAlcMode) {
            // Switch to weight input
            isAlcMode = false;
            gramAmountText.setText("Get in ALC");
            amountInput.setHint("Enter Weight");
            unitLabel.setText("Grams");
            alcLabel.setText("ALC");
        }
        else {
            isAlcMode = true;
            gramAmountText.setText("Get in Grams");
            amountInput.setHint("Enter ALC");
            unitLabel.setText("ALC");
            alcLabel.setText("g");
        }
        amountText.setText("");
        amountInput.setText("");
    }

    /**
     * Each open method shows the same notice and still starts its screen.
     */
    public void openSell()
    {
        ToastHelper.showToast("We are working on this project", this);

        Intent intent = new Intent(this, Sell.class);

        startActivity(intent);
    }

    public void openSelectProduct()
    {
        ToastHelper.showToast("We are working on this project", this);

        Intent intent = new Intent(this, SelectGoldPRoduct.class);

        startActivity(intent);
    }

    public void openGift()
    {
        ToastHelper.showToast("We are working on this project", this);

        Intent intent = new Intent(this, Gift.class);

        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sell:
                openSell();
                break;

            case R.id.delivered:
                openSelectProduct();
                break;

            case R.id.redeem:

                // An empty entry is flagged. Any non-empty text goes on to checkout with no
                // further check here.
                if (amountInput.getText().toString().equals("")) {
                    amountInput.setError("Enter value");
                }
               else if (amountInput.getText().toString().length()>=1) {
                    proceedToCheckout();
                } else
                    amountInput.setError("Enter minimum 1 value");
                break;

            case R.id.gift:
                openGift();
                break;
            case R.id.gram_amount:
                toggleMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sellCard = (CardView)findViewById(R.id.sell);
        deliveredCard = (CardView)findViewById(R.id.delivered);
        redeemButton = (Button)findViewById(R.id.redeem);
        giftCard = (CardView)findViewById(R.id.gift);
        liveRateText=(TextView)findViewById(R.id.liverate);
        amountInput=(EditText)findViewById(R.id.enter);
        amountText=(TextView)findViewById(R.id.amount);
        gramAmountText=(TextView)findViewById(R.id.gram_amount);
        unitLabel=(TextView)findViewById(R.id.a);
        alcLabel=(TextView)findViewById(R.id.alc);
        redeemButton.setOnClickListener(this);
        sellCard.setOnClickListener(this);
        deliveredCard.setOnClickListener(this);
        giftCard.setOnClickListener(this);
        gramAmountText.setOnClickListener(this);
        new ActivityHelper(this).init();
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    if (!isAlcMode) {
                        // Weight mode: grams times liveRate, shown without rounding, so 2 g at a
                        // rate of 5000 gives "10000.0".
                        Double number = Double.valueOf(amountInput.getText().toString()) * Double.valueOf(liveRate);
                        inputValue = amountInput.getText().toString();
                        amountText.setText(String.valueOf(number));

                    } else {

                        Double number = (Double.valueOf(amountInput.getText().toString()) * Double.valueOf(unitRate));
                        // ALC mode: the product is formatted with 20 decimals, then cut to 8
                        // characters, or to the whole integer part if that is longer. For 0.5 at a
                        // unit rate of 0.0123, the product 0.00615 becomes "0.006150"; a product
                        // of 123456789.5 keeps only "123456789".
                        String result = String.format("%.20f", number);
                        amountText.setText(result.substring(0, Math.max(8, result.indexOf('.'))));
                        alcValue = amountText.getText().toString();

                    }
                } catch (Exception e) {
                    // Empty or partial input, or a rate that has not loaded yet, throws above. The
                    // exception is only logged, and the output keeps its previous text.
                    e.printStackTrace();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Records the raw entry after every change. proceedToCheckout sends it as either
                // the weight or the ALC, depending on the mode.
                enteredAmount = amountInput.getText().toString();

            }


        });
        // Both requests are queued here, and their replies are delivered later on the main thread.
        // fetchUnitRate's callbacks dismiss the dialog that fetchLiveRate creates, and it exists
        // by then because both calls finish before any reply arrives.
        fetchUnitRate();
        fetchLiveRate();
    }

    // Defines what happens when the up button is pressed.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //check if the id equals the back button's id which is android .R.id.home
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In ALC mode the entry is the ALC and the truncated computed figure is the weight. In weight
     * mode the entry is the weight and the displayed product is the ALC. The live rate goes along
     * as "liverate" in both modes.
     */
    public void proceedToCheckout()
    {
        Intent intent = new Intent(this, Checkout.class);

        if(isAlcMode)
        {
            intent.putExtra("finalweight", alcValue);
            intent.putExtra("alc",enteredAmount);
        }
        else {
            intent.putExtra("finalweight", enteredAmount);
            intent.putExtra("alc",amountText.getText().toString());
        }

        intent.putExtra("liverate",liveRate);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the dialog from outliving its window if the activity ends before a
        // reply comes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void fetchLiveRate(){
        progressDialog = ProgressDialog.show(GoldActivity.this, "Please wait", "Wait");

        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Reads data.buy_at as the live rate and shows it. The dialog closes on success, on a
        // parse failure and on a network error alike.
        StringRequest request =  new StringRequest(Request.Method.GET,  ApiEndpoints.BASE_URL + "public/api/v1/gold/rate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONObject data=jsonObject.getJSONObject("data");

                    liveRate = data.getString("buy_at");
                    liveRateText.setText(liveRate);


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });

        requestQueue= AppController.getInstance().getRequestQueue();

        requestQueue.add(request);
        // A 90 second timeout with no retries, so a slow server can keep the dialog up for that
        // long.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,0,1));
    }
    public void fetchUnitRate(){

        StringRequest request =  new StringRequest(Request.Method.GET,  ApiEndpoints.BASE_URL + "mobile_api/BuyRateForWeight.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("response");

                    // Only the first row of the "response" array is used. Its UnitRate is kept as
                    // text and parsed later by the text watcher.
                    JSONObject rateRow=(JSONObject)jsonArray.get(0);

                    unitRate = rateRow.getString("UnitRate");

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });

        requestQueue= AppController.getInstance().getRequestQueue();

        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(90000,0,1));
    }
}
