package com.torvonex.app.Activity;

import com.torvonex.app.Constants.ApiEndpoints;

/**
 * Shows the frequently asked questions page (ApiEndpoints.faqUrl) the way TermsActivity shows the terms. Opened from
 * SettingActivity and the about screen.
 */
public class FaqActivity extends TermsActivity {

    public FaqActivity() {
        url = ApiEndpoints.faqUrl;
    }
}
