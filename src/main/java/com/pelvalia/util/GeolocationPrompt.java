/*
 * Shows a yes/no dialog that names the requesting origin and passes the user's choice to the
 * WebView geolocation callback. A single instance listens to both buttons and carries the origin
 * and the callback from show to onClick.
 */
package com.pelvalia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.pelvalia.player.R;

/**
 * Asks the user whether a web page may use the device location, and gives the page's origin the
 * answer. The answer is not remembered, so the next request asks again.
 */
public class GeolocationPrompt implements DialogInterface.OnClickListener {

    private final String origin;
    private final GeolocationPermissions.Callback callback;

    GeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        this.origin = origin;
        this.callback = callback;
    }

    public static void show(Context context, String origin, GeolocationPermissions.Callback callback) {
        GeolocationPrompt prompt = new GeolocationPrompt(origin, callback);
        // The dialog can't be cancelled, so only its two buttons close it, and each of them
        // answers the callback.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.web_location_prompt, origin))
                .setPositiveButton(R.string.yes, prompt)
                .setNegativeButton(R.string.no, prompt)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Location is granted only when the positive button was pressed. The final false is the
        // callback's retain flag.
        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
    }
}
