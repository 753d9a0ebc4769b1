/*
 * Click handler that sets the view it was built with to GONE, not the view that was clicked.
 */
package com.pelvalia.player.overlay;

import android.view.View;
import android.view.View.OnClickListener;

class ViewHideClickListener implements OnClickListener {
    final VisionFragment fragment;
    final View view;

    ViewHideClickListener(VisionFragment visionFragment, View view) {
        fragment = visionFragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setVisibility(View.GONE);
    }
}
