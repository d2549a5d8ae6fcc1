/*
 * Shows a result screen whose action-bar title, heading and message all come from intent extras;
 * up closes it.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;

public class SuccessMessage extends AppCompatActivity {

    private CustomTextView titleText, messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The action-bar title reads the literal "title" key, while the heading below reads the
        // key from R.string.title, so one extra fills both only if that resource equals "title".
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        titleText = (CustomTextView) findViewById(R.id.titletxt);
        messageText = (CustomTextView) findViewById(R.id.messagetxt);

        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();

        titleText.setText(getIntent().getStringExtra(getString(R.string.title)));
        messageText.setText(getIntent().getStringExtra(getString(R.string.message)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up finishes the screen, and the item is still passed to the superclass.
            finish();
        }


        return super.onOptionsItemSelected(item);
    }


}
