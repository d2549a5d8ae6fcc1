/*
 * Shows the terms page in a full-screen web view loaded from ApiEndpoints.termsUrl, under a
 * toolbar whose up arrow acts as back. onCreate sets the layout, installs the toolbar as the
 * action bar, runs the shared ActivityHelper setup and then loads the page.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;

public class TermsActivity extends AppCompatActivity {
    WebView webView;
    String url = ApiEndpoints.termsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up-arrow setup is guarded because getSupportActionBar returns null when no action
        // bar is installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();

        webView = (WebView) findViewById(R.id.webView);

        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home and is routed to onBackPressed, so
            // it behaves like the back key; returning true marks the tap as handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
