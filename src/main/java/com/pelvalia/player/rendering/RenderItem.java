/*
 * Single-method callback that receives one captured frame as a Bitmap.
 */
package com.pelvalia.player.rendering;

import android.graphics.Bitmap;

/**
 * One-shot capture: ARRenderer hands it the frame it has just drawn.
 */
public interface RenderItem {

	void onBitmapReady(Bitmap bitmap);
}
