/*
 * Declares a single request: give one upcoming frame to the RenderItem passed in.
 */
package com.pelvalia;

import com.pelvalia.player.rendering.RenderItem;

/**
 * Hands the next frame it draws to a RenderItem.
 */
public interface FrameCapturer
{
	public void captureNextFrame(RenderItem renderItem);
}
