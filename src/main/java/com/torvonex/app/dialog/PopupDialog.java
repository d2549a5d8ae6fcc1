/*
 * Builder collects the settings, and its show() passes itself to the private constructor, which
 * turns them into a platform AlertDialog, applies the icon and window animation choices and then
 * shows it. The built PopupDialog keeps only that AlertDialog. Both button listeners read their
 * callbacks from the Builder at click time, so the Builder stays referenced for as long as the
 * dialog does.
 */
package com.torvonex.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog: title, message, an optional icon, and a positive and a negative button, each
 * running its DialogCallback and closing the dialog. Built and shown with PopupDialog.Builder.
 */
public class PopupDialog {
    private final AlertDialog dialog;

    private PopupDialog(final Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(builder.cancelable)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A null callback leaves the button only closing the dialog, which
                        // AlertDialog buttons do on their own after the listener runs.
                        if (builder.positiveCallback != null) {
                            builder.positiveCallback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (builder.negativeCallback != null) {
                            builder.negativeCallback.onConfirm();
                        }
                    }
                });
        // The icon is set only for Visible, so a resource id given with any other visibility is
        // ignored.
        if (builder.iconVisibility == DialogVisibility.Visible) {
            alert.setIcon(builder.icon);
        }
        dialog = alert.create();
        // Without setStyle(POP) the window keeps its default animation; the null check covers a
        // dialog that has no window.
        if (builder.style == DialogStyle.POP && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }

    public static class Builder {
        private final Context context;
        private String title, message;
        /**
         * The button labels default to fixed English text unless setPositiveButton or
         * setNegativeButton replace them.
         */
        private String positiveText = "Ok", negativeText = "Cancel";
        private DialogStyle style;
        /**
         * Cancelable by default, so the back key closes the dialog without running either
         * callback.
         */
        private boolean cancelable = true;
        /**
         * A drawable resource id, 0 until setIcon is called.
         */
        private int icon;
        private DialogVisibility iconVisibility;
        private DialogCallback positiveCallback, negativeCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setStyle(DialogStyle style) {
            this.style = style;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(int drawableRes, DialogVisibility visibility) {
            this.icon = drawableRes;
            this.iconVisibility = visibility;
            return this;
        }

        public Builder setPositiveCallback(DialogCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public Builder setNegativeCallback(DialogCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        /** Builds the dialog and puts it on screen. */
        public PopupDialog show() {
            // Each call builds and shows a new dialog, so calling show() twice puts two dialogs on
            // screen.
            PopupDialog popupDialog = new PopupDialog(this);
            popupDialog.dialog.show();
            return popupDialog;
        }
    }
}
