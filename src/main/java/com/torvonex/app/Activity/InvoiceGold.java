package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvonex.app.R;

/**
 * Only inflates activity_invoice_gold; it reads no intent extras or state.
 */
public class InvoiceGold extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_gold);
    }
}
