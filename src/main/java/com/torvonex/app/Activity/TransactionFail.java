/*
 * Shows a transaction failure message, taken from the launching intent's "Error" extra, beneath a
 * toolbar whose up arrow closes the screen.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

public class TransactionFail extends AppCompatActivity {
    private String error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_fail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Intent intent = getIntent();
        // The caller's "Error" string is shown as-is; without the extra the value is null and the
        // text view shows no text.
        error = intent.getStringExtra("Error");
        TextView messageText = (TextView) findViewById(R.id.message);
        messageText.setText(error);
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish is called for the up arrow, then control leaves the switch and the superclass
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
