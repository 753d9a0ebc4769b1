/*
 * Handles the negative button of the download question by closing the dialog and finishing the web
 * activity, so nothing is downloaded.
 */
package com.pelvalia;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final WebActivity webActivity;

    CancelDialogListener(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        webActivity.finish();
    }
}
