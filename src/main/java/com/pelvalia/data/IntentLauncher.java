/*
 * A callback that takes one Intent; what happens to it is up to the implementer.
 */
package com.pelvalia.data;

import android.content.Intent;

/**
 * Plays an action's intent in place, instead of starting an activity for it.
 */
public interface IntentLauncher {

    void launchIntent(Intent intent);
}
