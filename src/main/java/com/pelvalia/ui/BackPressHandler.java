package com.pelvalia.ui;

/**
 * A fragment that takes the back key before its activity.
 */
public interface BackPressHandler {

    /**
     * @return true if the back press was handled
     */
    boolean onBackPressed();
}
