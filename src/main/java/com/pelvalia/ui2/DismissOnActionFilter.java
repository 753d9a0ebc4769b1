/*
 * Dismisses the dialog it was built with whenever handleAction is called, whatever the action is.
 */
package com.pelvalia.ui2;

import com.pelvalia.data.Action;
import com.pelvalia.ui.actions.ActionFilter;

/**
 * Closes the action list when one of its actions is picked, and lets the action run.
 */
class DismissOnActionFilter implements ActionFilter {

    final ActionListDialog dialog;

    DismissOnActionFilter(ActionListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean handleAction(Action action) {
        dialog.dismiss();
        // The dialog has already closed by the time false is returned.
        return false;
    }
}
