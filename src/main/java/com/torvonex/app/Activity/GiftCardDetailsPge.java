/*
 * Lets the user set up and buy one gift card, which the list screen supplies through the "image",
 * "id", "name" and "price" extras. Plus and minus buttons step a quantity by 1 and an amount by
 * 100. Four greeting cards write preset text into messageText. A checkbox reveals a recipient
 * field that can be filled from the contacts picker. Proceed posts all of this to the purchase
 * endpoint and, on success, opens GiftCardCheckout with the server's purchase record. Quantity and
 * amount are static, so they outlive this activity and carry over to the next card opened.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GiftCardDetailsPge extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Static, so a value left from an earlier visit is shown on the next one.
     * onOptionsItemSelected is the only place in this class that puts both counters back to their
     * defaults.
     */
    private static int quantity = 1;
    private static int amount = 100;
    private ImageView thumbnail;
    /**
     * Copied from the intent extras in initViews. buyGiftCard later reuses giftId and imageUrl.
     */
    private String imageUrl , giftId , giftName,priceValue;
    private CustomTextView giftCardName , editMobile;
    private EditText quantityDisplay , amountDisplay;
    private Button incrementButton , decrementButton , incrementFirstButton,proceedButton , decrementFirstButton ;
    private LinearLayout sendGiftLayout;
    private CheckBox sendGiftCheck;
    CardView anniversaryCard,birthdayCard,congratsCard,thankYouCard;
    TextView messageText;
    TextView priceText;
    /**
     * Binds every view and attaches all listeners, and onCreate calls it after setContentView. The
     * two number boxes are seeded from the static counters rather than from fixed defaults.
     */
    public void initViews()
    {

        imageUrl = getIntent().getStringExtra("image");
        giftId = getIntent().getStringExtra("id");
        giftName = getIntent().getStringExtra("name");
        priceValue=getIntent().getStringExtra("price");
        proceedButton=(Button)findViewById(R.id.btnproceed);
        thumbnail = (ImageView)findViewById(R.id.thumbnail);
        incrementButton = (Button)findViewById(R.id.increment);
        decrementButton = (Button)findViewById(R.id.decrement);
        incrementFirstButton=(Button)findViewById(R.id.incrementfirst);
        decrementFirstButton = (Button)findViewById(R.id.decrementfirst);
        giftCardName = (CustomTextView)findViewById(R.id.giftcardname);
        quantityDisplay = (EditText)findViewById(R.id.display);
        sendGiftLayout = (LinearLayout)findViewById(R.id.linearsendgift);
        amountDisplay=(EditText)findViewById(R.id.displayfirst);
        anniversaryCard=(CardView)findViewById(R.id.anniversary);
        birthdayCard=(CardView)findViewById(R.id.birthday);
        congratsCard=(CardView)findViewById(R.id.congrats);
        thankYouCard=(CardView) findViewById(R.id.thank_you);
        messageText=(TextView)findViewById(R.id.set_text);
        sendGiftCheck = (CheckBox)findViewById(R.id.checkgift);
        priceText=(TextView)findViewById(R.id.count);
        editMobile = (CustomTextView)findViewById(R.id.editmobile);
        // Shows the unit price passed in by the list screen. No total is worked out on this
        // screen.
        priceText.setText("ALC "+priceValue);

        anniversaryCard.setOnClickListener(this);
        birthdayCard.setOnClickListener(this);
        congratsCard.setOnClickListener(this);
        thankYouCard.setOnClickListener(this);
        quantityDisplay.setText(String.valueOf(quantity));
        amountDisplay.setText(String.valueOf(amount));

        Picasso.with(getApplicationContext())
                .load(imageUrl)
                .into(thumbnail);

        giftCardName.setText(giftName);
        //perform click event on edit text to start the contact activity
        editMobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                {
                    // Opens the contact picker only when the tap lands within the width of the
                    // right-hand compound drawable (index 2), measured from the view's right edge.
                    // Any other tap returns false so the view handles it normally. This relies on
                    // the layout giving editMobile a right-hand drawable.
                    if(motionEvent.getRawX()>=editMobile.getRight()-editMobile.getCompoundDrawables()[2].getBounds().width())
                    {
                        Intent contactActivity=new Intent(Intent.ACTION_PICK , ContactsContract.Contacts.CONTENT_URI);
                        // Request code 1 is what onActivityResult checks to recognise the picked
                        // contact.
                        startActivityForResult(contactActivity,1);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        sendGiftCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

              // GONE collapses the recipient block. Whenever the box is unchecked, buyGiftCard
              // sends an empty mobile, whatever the field holds.
              sendGiftLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyGiftCard();
            }
        });


       //implement click listener for increment/decrement button
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value below 1 snaps back to 1; otherwise one is added, so 3 becomes 4.
                if(quantity<1)
                {
                    quantity=1;
                }
                else
                    quantity=quantity+1;

                quantityDisplay.setText(String.valueOf(quantity));

            }
        });
       decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor is 1: a value of 2 becomes 1, and 1 stays 1.
                if(quantity<=1)
                {
                    quantity=1;
                }
                else
                    quantity=quantity-1;

                quantityDisplay.setText(String.valueOf(quantity));

            }
        });

        incrementFirstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clamps up to 100 or adds 100, so 100 becomes 200 and 300 becomes 400.
                        if(amount<100)
                        {
                            amount=100;
                        }
                        else
                            amount=amount+100;

                        amountDisplay.setText(String.valueOf(amount));

                    }
                });
      decrementFirstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Never goes below 100: 200 drops to 100, and 100 stays 100.
                        if(amount<=100)
                        {
                            amount=100;
                        }
                        else
                            amount=amount-100;

                        amountDisplay.setText(String.valueOf(amount));


                    }
                });

    }
    /**
     * Buys the card with the details chosen: quantity and amount as shown, the greeting, and the
     * recipient when it is sent as a gift. The server debits the wallet; its reply (name, total,
     * status, transaction and time) is handed to the checkout screen. A refusal is toasted.
     */
    public void buyGiftCard()
    {
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.GIFT_CARD_BUY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a "data" object with a boolean "status". When it is true, the
                    // "purchase" object supplies the checkout extras; when false, the "errors"
                    // string is toasted.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data.getBoolean("status")) {
                        JSONObject purchase = data.getJSONObject("purchase");
                        Intent intent = new Intent(GiftCardDetailsPge.this,GiftCardCheckout.class);
                        intent.putExtra("Imagepath",imageUrl);
                        intent.putExtra("name", purchase.getString("name"));
                        // The purchase "amount" is passed under the "price" key, and the checkout
                        // shows it with the ALC prefix.
                        intent.putExtra("price", purchase.getString("amount"));
                        intent.putExtra("status", purchase.getString("status"));
                        intent.putExtra("transaction_id", purchase.getString("transaction_id"));
                        intent.putExtra("created_at", purchase.getString("created_at"));
                        startActivity(intent);
                    } else {
                        ToastHelper.showToast(data.getString("errors"), GiftCardDetailsPge.this);
                    }
                } catch (JSONException e) {
                    // A reply in an unexpected shape is only logged, so the user stays on this
                    // screen with no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every transport or HTTP error gives the same toast; the server's error body is
                // not read here.
                ToastHelper.showToast("Server Busy", GiftCardDetailsPge.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Authenticates with the static token held by Dashboard, sent as a "token" header.
                headers.put("token", Dashboard.authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values are read from
                // the views at send time.
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(giftId));
                // Quantity and amount are taken from the display text, not from the static
                // counters. A value typed straight into a box is therefore what the server
                // receives, while the buttons keep stepping from the counter.
                params.put("quantity", quantityDisplay.getText().toString());
                params.put("amount", amountDisplay.getText().toString());
                params.put("greeting", messageText.getText().toString());
                params.put("mobile", sendGiftCheck.isChecked() ? editMobile.getText().toString() : "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // Volley's default timeout and no retry: the purchase is never sent again on a timeout, so
        // the card cannot be bought twice.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    //to set event on anniversary card
    public void showAnniversaryMessage(){

        // Each card sets one fixed greeting, and tapping another replaces it, so only the last
        // choice is sent.
        messageText.setText("Warm wishes to you on your marriage milestone. Happy Anniversary!");

    }
    public void showBirthdayMessage(){

        messageText.setText("Happy birthday. Have a truly wonderful time on your special day.");


    }
    public void showCongratsMessage(){

        messageText.setText("Congratulations!");



    }
    public void showThankYouMessage(){
        messageText.setText("Thank you!");


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with request code 1 is handled. A cancelled picker leaves the
        // mobile field as it was.
        if(resultCode == Activity.RESULT_OK)
            if(requestCode == 1)
            {
                Uri contactData=data.getData();
                String number = "none";
                // Reads the chosen contact's row for its _ID and its HAS_PHONE_NUMBER flag. Only
                // the string "1" leads on to the phone lookup.
                Cursor allContacts=managedQuery(contactData,null,null,null,null);
                if(allContacts.moveToFirst())
                {
                    String  contactId= allContacts.getString(allContacts.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasNumberTag = allContacts.getString(allContacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if(hasNumberTag.equalsIgnoreCase("1"))
                    {
                        // Queries the phone rows for that contact id and takes the first one, so a
                        // contact with several numbers yields only its first number.
                        Cursor numberCursor=getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " + contactId,null,null);
                        numberCursor.moveToFirst();

                        // International numbers: drop the separators, then the country code prefix
                        String international = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[-.^:,() ]", "");
                        // After dashes, dots, carets, colons, commas, brackets and spaces are
                        // removed, a number starting with "+" is cut by length. At 13 characters
                        // the first 3 are dropped, and at 14 the first 4. For example, a plus
                        // sign, a two-digit code and ten digits leave just the ten digits. Any
                        // other length starting with "+" leaves the field unchanged.
                        if(international.startsWith("+")) {

                            if (international.length() == 13) {
                                number = international;
                                number = number.substring(3);

                                editMobile.setText(number);
                            }
                            else if (international.length() == 14) {
                                number = international;
                                number = number.substring(4);

                                editMobile.setText(number);
                            }

                        }else {
                            // A number without "+" is read from the cursor again, so it keeps its
                            // original separators.
                            number = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            editMobile.setText(number);
                        }

                    }

                }
            }

    }
    @Override
    public void onClick(View view) {

        // Routes taps from the four greeting cards registered in initViews; taps on any other view
        // are ignored.
        switch (view.getId()) {

            case R.id.anniversary:
                showAnniversaryMessage();
                break;
            case R.id.birthday:
                showBirthdayMessage();
                break;
            case R.id.congrats:
                showCongratsMessage();
                break;
            case R.id.thank_you:
                showThankYouMessage();
                break;
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by its id.
        setContentView(R.layout.activity_gift_card_details_pge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        initViews();
    }

    // Defines what happens when the up button is pressed.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //check if the id equals the back button's id which is android .R.id.home
        boolean result = false;
        // Up finishes this screen. Any menu item also resets the shared quantity and amount, so
        // the next card starts at 1 and 100.
        if(item.getItemId() == android.R.id.home)
        { finish();}
        quantity=1;
        amount=100;
        result = super.onOptionsItemSelected(item);

        return result;
    }
}
