package com.pelvalia.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The message dialog that MessageDialogBuilder creates.
 */
public class UploadCallback extends AlertDialog {

    UploadCallback(Context context) {
        super(context);
    }
}
