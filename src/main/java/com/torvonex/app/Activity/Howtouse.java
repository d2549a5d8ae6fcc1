/*
 * Shows the how-it-work.php page from BASE_URL in a WebView inside the shared activity_terms
 * layout, with an up arrow that acts as back.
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

public class Howtouse extends AppCompatActivity {
    /**
     * Appended straight onto BASE_URL with no separator, so BASE_URL must end with a slash for the
     * path to form.
     */
    String url= ApiEndpoints.BASE_URL + "how-it-work.php";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        webView = (WebView) findViewById(R.id.webView);
        // No WebViewClient is set in this class, so link clicks inside the page follow the
        // WebView's default handling.
        webView.loadUrl(url);
        new ActivityHelper(this).init();

    }

    // Defines what happens when the up button is pressed.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //check if the id equals the back button's id which is android .R.id.home
        boolean result = false;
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
