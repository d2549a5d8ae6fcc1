/*
 * Reuses TermsActivity and only sets its inherited url field in the constructor, which runs before
 * any lifecycle method.
 */
package com.torvonex.app.Activity;

import com.torvonex.app.Constants.ApiEndpoints;

/**
 * Shows the privacy policy page (ApiEndpoints.privacyUrl) the way TermsActivity shows the terms. Opened from
 * SettingActivity and the about screen.
 */
public class PrivacyPolicy extends TermsActivity {

    public PrivacyPolicy() {
        url = ApiEndpoints.privacyUrl;
    }
}
