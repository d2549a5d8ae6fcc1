/*
 * Shows a single image, taken from the "Imagepath" extra that GiftCardCheckout passes on, loaded
 * with Picasso under a toolbar with an up arrow.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;
import com.squareup.picasso.Picasso;

public class GoldInvoicePage extends AppCompatActivity {
    ImageView invoiceImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_invoice_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        invoiceImage=(ImageView)findViewById(R.id.giftcardimage);

        // The key must match the one GiftCardCheckout uses, including the capital I.
        String imagePath=getIntent().getStringExtra("Imagepath");

        Picasso.with(getApplicationContext())
                .load(imagePath)
                .into(invoiceImage);

    }

    // Defines what happens when the up button is pressed.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //check if the id equals the back button's id which is android .R.id.home
        boolean result = false;
        // Up acts as back and reports the event as handled; other items go to the superclass.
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
