package com.pelvalia;

import com.pelvalia.player.rendering.RenderItem;

/**
 * Notified once a RenderItem has been rendered.
 */
public interface RenderingListener
{
	public void onRendered(RenderItem renderItem);
}
