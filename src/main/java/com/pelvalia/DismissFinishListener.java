/*
 * Reaches the activity through the owning ShareSocialTask's activity field, read at click time,
 * and never calls dismiss on the dialog itself.
 */
package com.pelvalia;

import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog button is clicked.
 */
class DismissFinishListener implements DialogInterface.OnClickListener {

    final ShareSocialTask owner;

    DismissFinishListener(ShareSocialTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
