/*
 * A BitmapTarget that hands each loaded bitmap to the view it was built with; it keeps no other
 * state.
 */
package com.pelvalia.player.geo.ui.actions;

import android.graphics.Bitmap;

import com.pelvalia.data.cache.BitmapTarget;

/**
 * Loads the image of the selected POI into the brief info view. Loads start on the main thread,
 * so the bitmap also arrives there.
 */
class PoiImageLoader extends BitmapTarget {
	final BriefInfoView view;

	PoiImageLoader(BriefInfoView view) {
		this.view = view;
	}

	@Override
	protected void onBitmapLoaded(Bitmap bitmap) {
		view.setPoiImage(bitmap);
	}
}
