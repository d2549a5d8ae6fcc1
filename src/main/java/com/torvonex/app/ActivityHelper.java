/*
 * init sets the app-wide locale from the static Dashboard.languageCode, so every screen that calls
 * it follows whatever that field holds at the moment of the call.
 */
package com.torvonex.app;

import android.app.Activity;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.util.AppController;

/** Run by each screen once its views exist: puts the screen in the user's chosen language. */
public class ActivityHelper {
    private Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        AppController.setLocale(Dashboard.languageCode);
    }
}
