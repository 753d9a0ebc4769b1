package com.pelvalia.ui;

/**
 * RotateLayout holds this weakly, so its owner must keep its own reference.
 */
public interface RotationObserver {

    /**
     * Attaches the given {@link OrientationObserver}.
     */
    void onAttach(OrientationObserver observer);

    /**
     * Removes the given {@link OrientationObserver}.
     */
    void onDetach(OrientationObserver observer);

    /**
     * Returns the current rotation.
     */
    int getRotation();

}
