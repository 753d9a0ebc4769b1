/*
 * Carries a single boolean, so one event type reports both opening and closing.
 */
package com.pelvalia.player.events;

/**
 * Posted when the audio player bar opens (true) or closes (false).
 */
public class PlayerVisibilityEvent {
    public final boolean visible;

    public PlayerVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
