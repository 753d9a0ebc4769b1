/*
 * Single-method callback that receives the new rotation as an int.
 */
package com.pelvalia.ui;

/**
 * Told the display rotation whenever it changes.
 */
public interface OrientationObserver {

    void onRotationChanged(int rotation);
}
