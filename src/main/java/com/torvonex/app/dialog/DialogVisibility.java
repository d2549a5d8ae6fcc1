/*
 * Visible is the only value; leaving it null, as when setIcon is never called, keeps the icon off.
 */
package com.torvonex.app.dialog;

/** Whether a PopupDialog shows the icon it is given. */
public enum DialogVisibility {
    Visible
}
