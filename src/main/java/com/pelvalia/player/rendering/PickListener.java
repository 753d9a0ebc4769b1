/*
 * Receives pick results each frame while isPickingEnabled returns true.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.PickResult;

public interface PickListener {
	public boolean isPickingEnabled();
	public void onPick(PickResult pr);
}
