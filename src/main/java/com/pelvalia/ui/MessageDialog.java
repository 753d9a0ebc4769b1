/*
 * Plain AlertDialog subclass; its package-private constructor means only classes in this package
 * can create it.
 */
package com.pelvalia.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The message dialog that MessageDialogBuilder creates.
 */
public class MessageDialog extends AlertDialog {

    MessageDialog(Context context) {
        super(context);
    }
}
