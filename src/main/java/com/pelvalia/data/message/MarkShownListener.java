/*
 * Records a message as shown when its dialog is dismissed. It appends the message id, wrapped in
 * colons, to the "messages:list" string in the default shared preferences, which PostShowTask
 * searches before it shows a message again.
 */
package com.pelvalia.data.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class MarkShownListener implements DialogInterface.OnDismissListener {
    final Context context;
    final Message message;
    final MessageManager manager;

    MarkShownListener(MessageManager manager, Context context, Message message) {
        this.manager = manager;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Append this message's id to the stored list of shown messages.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editPrefs = prefs.edit();
        StringBuilder toStore = new StringBuilder(prefs.getString(
                "messages:list", new String()));
        // The colons on both sides keep a lookup for id 7 (":7:") from matching ":17:" or ":70:".
        // A second dismissal appends the same id again.
        toStore.append(":" + message.id + ":");
        editPrefs.putString("messages:list", toStore.toString());
        editPrefs.commit();
    }
}
