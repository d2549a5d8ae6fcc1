package com.dialog.view.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.dialog.view.info.listener.DialogClickListener;

/**
 * Stand-in for the info-dialog library (com.dialog.view.info, not served by any registry here):
 * a confirm dialog with a title, message, icon and two buttons; tapping a button closes the
 * dialog and runs the listener set for it. Colours are resource ids.
 */
public class DialogBuilder {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private int iconRes;
    private boolean cancelable = true;
    private String positiveText;
    private String negativeText;
    private int positiveBackground, positiveTextColor, negativeBackground, negativeTextColor;
    private DialogClickListener positiveClick;
    private DialogClickListener negativeClick;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        return setMessage(context.getString(resId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Colour of the dialog header; the platform dialog used here has none to paint. */
    public DialogBuilder setHeaderColor(int colorRes) {
        return this;
    }

    /** The header icon; its tint is not applied. */
    public DialogBuilder setDialogIcon(int drawableRes, int colorRes) {
        this.iconRes = drawableRes;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setPositiveButtonText(String text) {
        this.positiveText = text;
        return this;
    }

    public DialogBuilder setPositiveButtonBackgroundColor(int colorRes) {
        this.positiveBackground = colorRes;
        return this;
    }

    public DialogBuilder setPositiveButtonTextColor(int colorRes) {
        this.positiveTextColor = colorRes;
        return this;
    }

    public DialogBuilder setNegativeButtonText(String text) {
        this.negativeText = text;
        return this;
    }

    public DialogBuilder setNegativeButtonBackgroundColor(int colorRes) {
        this.negativeBackground = colorRes;
        return this;
    }

    public DialogBuilder setNegativeButtonTextColor(int colorRes) {
        this.negativeTextColor = colorRes;
        return this;
    }

    public DialogBuilder setPositiveButtonClick(DialogClickListener listener) {
        this.positiveClick = listener;
        return this;
    }

    public DialogBuilder setNegativeButtonClick(DialogClickListener listener) {
        this.negativeClick = listener;
        return this;
    }

    /** Builds and shows the dialog. */
    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (positiveClick != null) positiveClick.onClick();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (negativeClick != null) negativeClick.onClick();
                    }
                })
                .create();
        if (iconRes != 0) dialog.setIcon(iconRes);
        dialog.show();
        paint(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveBackground, positiveTextColor);
        paint(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeBackground, negativeTextColor);
        return dialog;
    }

    private void paint(Button button, int backgroundRes, int textColorRes) {
        if (button == null) return;
        if (backgroundRes != 0) button.setBackgroundColor(ContextCompat.getColor(context, backgroundRes));
        if (textColorRes != 0) button.setTextColor(ContextCompat.getColor(context, textColorRes));
    }
}
