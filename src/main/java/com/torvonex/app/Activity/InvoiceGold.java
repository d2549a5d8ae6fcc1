package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torvonex.app.R;

/**
 * The invoice of a gold purchase: what the server recorded, handed on by Checkout as the extras
 * "grams", "alc", "rate", "transaction_id" and "created_at".
 */
public class InvoiceGold extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_gold);
        ((TextView) findViewById(R.id.invoice_grams)).setText(getIntent().getStringExtra("grams") + "g gold");
        ((TextView) findViewById(R.id.invoice_alc)).setText("Paid: " + getIntent().getStringExtra("alc") + " ALC");
        ((TextView) findViewById(R.id.invoice_rate)).setText("Rate: " + getIntent().getStringExtra("rate") + " ALC per gram");
        ((TextView) findViewById(R.id.invoice_txn)).setText(getString(R.string.txnid) + getIntent().getStringExtra("transaction_id"));
        ((TextView) findViewById(R.id.invoice_time)).setText(getIntent().getStringExtra("created_at"));
    }
}
