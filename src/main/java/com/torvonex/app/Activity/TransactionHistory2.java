/*
 * Inflates the activity_transaction_history2 layout and nothing else, with no toolbar, data
 * loading or menu handling.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvonex.app.R;

public class TransactionHistory2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history2);
    }
}
