/*
 * Shows the outcome of a gift card purchase from the intent extras: name, price prefixed with
 * "ALC", status, transaction id and creation time, plus the card image loaded with Picasso.
 * onCreate sets the layout and toolbar first so that initViews can find its views. The proceed
 * button passes only the image path on to GoldInvoicePage.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.squareup.picasso.Picasso;

public class GiftCardCheckout extends AppCompatActivity {
    private ImageView thumbnail;
    private String imagePath;
    private CustomTextView giftCardName,giftStatus,giftTxn,giftPrice,giftTime;
    private Button proceedButton;

    /**
     * Binds the views and fills them from the launching intent, so it must run after
     * setContentView or every lookup returns null. A missing extra arrives as null, and string
     * concatenation then shows the word "null", for example "ALC null".
     */
    public void initViews()
    {
        thumbnail=(ImageView)findViewById(R.id.thumbnail);
        giftCardName=(CustomTextView)findViewById(R.id.giftcardname);
        giftPrice=(CustomTextView)findViewById(R.id.txtgiftprice);
        giftStatus=(CustomTextView)findViewById(R.id.giftcardstatus);
        giftTxn=(CustomTextView)findViewById(R.id.giftcardtxn);
        giftTime=(CustomTextView)findViewById(R.id.giftcardtime);
        proceedButton=(Button)findViewById(R.id.btnproceed);

        // Kept in a field because the click listener below still needs it after initViews has
        // returned.
        imagePath=getIntent().getStringExtra("Imagepath");
        // The purchase the server made, handed on by GiftCardDetailsPge.
        giftCardName.setText(getIntent().getStringExtra("name"));
        giftPrice.setText("ALC " + getIntent().getStringExtra("price"));
        giftStatus.setText(getIntent().getStringExtra("status"));
        // The label is the txnid string resource followed directly by the id, with no separator
        // added here.
        giftTxn.setText(getString(R.string.txnid) + getIntent().getStringExtra("transaction_id"));
        giftTime.setText(getIntent().getStringExtra("created_at"));

        Picasso.with(getApplicationContext())
                .load(imagePath)
                .into(thumbnail);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the image path travels on, and GoldInvoicePage reads it under the same
                // "Imagepath" key.
                Intent moveToInvoicePage=new Intent(getApplicationContext(),GoldInvoicePage.class);
                moveToInvoicePage.putExtra("Imagepath",imagePath);
                startActivity(moveToInvoicePage);
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_checkout);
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
        // Up on the toolbar behaves like the back key and reports the event as handled. Every
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
