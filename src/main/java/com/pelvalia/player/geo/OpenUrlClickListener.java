/*
 * Serves as the Cancel button's listener when the layer replaces its filters with a link; a click
 * opens the link page.
 */
package com.pelvalia.player.geo;

import android.view.View;
import android.view.View.OnClickListener;

class OpenUrlClickListener implements OnClickListener {
    final FilterSettingsActivity activity;
    
    OpenUrlClickListener(FilterSettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLayerUrl();
        
    }
}
