/*
 * Two callbacks, one for each state change, neither taking arguments.
 */
package com.pelvalia.ui;

/**
 * Told when the audio player view opens and closes.
 */
public interface PlayerStateListener {

    void onOpened();

    void onClosed();
}
