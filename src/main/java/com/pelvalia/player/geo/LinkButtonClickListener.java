/*
 * Opens the layer's link page when the link row's button is clicked, through openLayerUrl on the
 * activity held by the LinkFilterView.
 */
package com.pelvalia.player.geo;

import android.view.View;
import android.view.View.OnClickListener;

class LinkButtonClickListener implements OnClickListener {
    final LinkFilterView linkFilterView;
    final FilterSettingsActivity activity;
    
    LinkButtonClickListener(LinkFilterView linkFilterView,
            FilterSettingsActivity activity) {
        this.linkFilterView = linkFilterView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        linkFilterView.activity.openLayerUrl();
        
    }
}
