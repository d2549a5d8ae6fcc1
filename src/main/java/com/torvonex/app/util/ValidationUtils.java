/*
 * Static checks for email and password fields, plus a long toast for reporting a failed check.
 */
package com.torvonex.app.util;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

/** Form checks and the messages that tell the user what went wrong. */
public class ValidationUtils {

    public static boolean isValidEmail(String email) {
        // A null email throws from the matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A password of at least one letter and one digit. */
    public static boolean isValidPassword(String password) {
        // There is no length rule: "a1" passes, and "abc" fails because it has no digit.
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
