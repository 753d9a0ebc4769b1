/*
 * Event bus subscriber kept on behalf of LayarSDKActivity; each LayerChangedEvent makes the
 * activity rebuild its options menu.
 */
package com.pelvalia.sdk;

import com.pelvalia.player.events.LayerChangedEvent;

/**
 * Public because the event bus calls onEvent by reflection from its own package.
 */
public class PlayerEventListener {

    final LayarSDKActivity activity;

    /**
     * Receives player events through EventBus while the activity exists.
     */
    PlayerEventListener(LayarSDKActivity activity) {
        this.activity = activity;
    }

    /**
     * The menu items depend on the current layer, so the menu is rebuilt when it changes.
     */
    public void onEvent(LayerChangedEvent event) {
        // invalidateOptionsMenu is an Activity method from API 11 on.
        activity.invalidateOptionsMenu();
    }
}
