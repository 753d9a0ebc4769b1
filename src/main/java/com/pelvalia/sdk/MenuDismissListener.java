/*
 * When the menu dialog closes, its selected item, if any, is passed to the activity's
 * onOptionsItemSelected; a dismissal without a selection does nothing.
 */
package com.pelvalia.sdk;

import android.content.DialogInterface;
import android.view.MenuItem;

import com.pelvalia.player.ui.MenuDialog;

class MenuDismissListener implements DialogInterface.OnDismissListener {

    final LayarSDKActivity activity;
    final MenuDialog menuProvider;

    MenuDismissListener(LayarSDKActivity activity, MenuDialog menuProvider) {
        this.activity = activity;
        this.menuProvider = menuProvider;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final MenuItem item = menuProvider.getSelectedItem();
        if (item != null) {
            activity.onOptionsItemSelected(item);
        }
    }
}
