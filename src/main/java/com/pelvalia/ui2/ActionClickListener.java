/*
 * Click handler for one button of a LayerInfoDialog. It dismisses the dialog, then either opens
 * the full action list (for the ellipsis button) or passes this action, together with the dialog's
 * layer and POI, to the dialog's callback. With no callback, a normal button only dismisses.
 */
package com.pelvalia.ui2;

import android.content.DialogInterface;

import com.pelvalia.data.Action;

class ActionClickListener implements DialogInterface.OnClickListener {

    final boolean opensActionList;
    final Action action;
    final LayerInfoDialog dialog;

    ActionClickListener(LayerInfoDialog dialog, boolean opensActionList, Action action) {
        this.dialog = dialog;
        this.opensActionList = opensActionList;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();

        if (opensActionList) {
            dialog.openActionList();
        } else if (dialog.callback != null) {
            dialog.callback.executeAction(dialog.layer, dialog.poi, action);
        }
    }
}
