/*
 * POP is the only style; PopupDialog applies the platform dialog window animation when it is set.
 */
package com.torvonex.app.dialog;

/** How a PopupDialog enters the screen: POP grows it in and out like a platform dialog. */
public enum DialogStyle {
    POP
}
