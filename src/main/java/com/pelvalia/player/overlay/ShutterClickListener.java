/*
 * Click handler for the shutter button that asks its ShareFlags fragment to take a screenshot.
 */
package com.pelvalia.player.overlay;

import android.view.View;
import android.view.View.OnClickListener;

class ShutterClickListener implements OnClickListener {
    final ShareFlags fragment;

    ShutterClickListener(ShareFlags shareFlags) {
        fragment = shareFlags;
    }

    @Override
    public void onClick(View v) {
        fragment.takeScreenshot();
    }
}
