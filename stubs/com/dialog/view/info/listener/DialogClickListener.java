package com.dialog.view.info.listener;

/**
 * Stand-in for the listener of the info-dialog library (com.dialog.view.info, not served by any
 * registry here): called when the dialog button it is attached to is tapped.
 */
public interface DialogClickListener {
    void onClick();
}
