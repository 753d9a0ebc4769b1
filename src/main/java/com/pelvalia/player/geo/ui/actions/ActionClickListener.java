/*
 * On click, passes the layer, POI and action it was built with to the menu's actionHandler, which
 * is read at click time; with no handler set, the click does nothing.
 */
package com.pelvalia.player.geo.ui.actions;

import android.view.View;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

class ActionClickListener implements View.OnClickListener {
	final Layer20 layer;
	final POI poi;
	final Action action;
	final BriefInfoViewActionsMenu menu;
	
	ActionClickListener(BriefInfoViewActionsMenu menu, Layer20 layer, POI poi, Action action) {
		super();
		this.menu = menu;
		this.layer = layer;
		this.poi = poi;
		this.action = action;
	}
	
	@Override
	public void onClick(View view) {
		if (menu.actionHandler != null)
			menu.actionHandler.executeAction(layer, poi, action);
	}
}
