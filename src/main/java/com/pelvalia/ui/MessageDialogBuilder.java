/*
 * Wraps one MessageDialog made in the constructor; each setter changes that dialog at once and
 * returns the builder for chaining, and create hands back the same instance. Calling create twice
 * gives the same dialog, and setters called after create still change it.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds a message dialog: a title, the message, an optional action button and a dismiss button.
 */
public class MessageDialogBuilder {

    private final Context context;
    private final MessageDialog dialog;

    public MessageDialogBuilder(Context context, String message, boolean cancelable) {
        this.context = context;
        dialog = new MessageDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
    }

    public MessageDialogBuilder(Context context, int message, boolean cancelable) {
        // Resolves the string resource first and then delegates, so both constructors set the
        // message and cancelable flag the same way.
        this(context, context.getString(message), cancelable);
    }

    public MessageDialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public MessageDialogBuilder setTitle(int title) {
        dialog.setTitle(title);
        return this;
    }

    public MessageDialogBuilder setActionButton(String text, DialogInterface.OnClickListener listener) {
        // The action button and setPositiveButton share the positive slot, so a later call
        // replaces an earlier one; the dismiss button uses the negative slot.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public MessageDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        return setActionButton(context.getString(text), listener);
    }

    public MessageDialogBuilder setDismissButton(int text, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(text), listener);
        return this;
    }

    public MessageDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public MessageDialogBuilder setIcon(int icon) {
        dialog.setIcon(icon);
        return this;
    }

    public MessageDialog create() {
        return dialog;
    }
}
