/*
 * Two overloads of one short toast; the resource version resolves the text with context.getString
 * and then reuses the text version.
 */
package com.torvonex.app.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts, from a text or a string resource. */
public class ToastHelper {

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int messageRes, Context context) {
        showToast(context.getString(messageRes), context);
    }
}
