/*
 * A single no-argument action, used for both the positive and the negative button.
 */
package com.torvonex.app.dialog;

/** What a PopupDialog button runs when it is tapped. */
public interface DialogCallback {
    void onConfirm();
}
