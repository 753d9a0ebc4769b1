/*
 * Main-thread handler that redraws a BriefInfoView from the current selection. Message 0 fills the
 * title, texts, distance and image, and message 2 applies the display mode through refresh.
 * Message 1 ticks every second to update the shown distance. With no selection, any message hides
 * the view.
 */
package com.pelvalia.player.geo.ui.actions;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.pelvalia.data.POI;
import com.pelvalia.util.GeoUtils;

class BriefInfoHandler extends Handler {
	final BriefInfoView view;
	
	BriefInfoHandler(BriefInfoView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {			
		// Dropping a queued tick first keeps only one one-second loop alive; message 0 and each
		// tick start it again.
		removeMessages(1);			

		POI layerSelection = view.layerController.getSelection().getSelectedPoi();			
		if (layerSelection == null) {
			view.poi = null;

			view.setVisibility(View.GONE);
			return;
		}
		view.poi = layerSelection;

		if (msg.what == 2) {
			view.refresh();
			return;
		}

		if (msg.what == 1) {
			// Redraws only when the distance has moved by 3 or more; example: shown 100, now 102
			// keeps 100, while now 104 shows 104.
			if (Math.abs(view.distance - layerSelection.distance) >= 3) {										
				view.distance = layerSelection.distance;
				view.distanceView.setText(GeoUtils.formatDistance(view.distance));
			}

			sendEmptyMessageDelayed(1, 1000L);
			return;
		}
		
		view.layerController.getSelection().isSelectionActive();
		view.applyLayerStyle(view.layerController.getLayer());

		view.distance = layerSelection.distance;		    			

		view.titleView.setText(GeoUtils.insertDistance(layerSelection.title, view.distance));
		view.line2View.setText(GeoUtils.insertDistance(layerSelection.description, view.distance));
		view.attributionView.setText(GeoUtils.insertDistance(layerSelection.footnote, view.distance));
		view.distanceView.setVisibility(View.VISIBLE);
		view.distanceView.setText(GeoUtils.formatDistance(view.distance));
		
		view.imageLoader.cancel();
		view.setPoiImage(null);

		if (!TextUtils.isEmpty(layerSelection.imageUrl)) {
			// The image is loaded only in display modes 2 and 0; otherwise the placeholder set
			// above stays.
			if (view.displayMode == 2 || view.displayMode == 0) {
				view.imageLoader.loadUrl(layerSelection.imageUrl);
			}
		}
		sendEmptyMessageDelayed(1, 1000L);			
	}
}
