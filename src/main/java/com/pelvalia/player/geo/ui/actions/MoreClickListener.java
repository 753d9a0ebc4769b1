/*
 * On click, opens an ActionListDialog with every action of the POI, not only the ones left off the
 * menu, passing the menu's actionHandler. Nothing happens until the menu has a fragmentManager.
 */
package com.pelvalia.player.geo.ui.actions;

import android.view.View;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.ui2.ActionListDialog;

class MoreClickListener implements View.OnClickListener {
	final Layer20 layer;
	final POI poi;
	final BriefInfoViewActionsMenu menu;
	
	MoreClickListener(BriefInfoViewActionsMenu menu, Layer20 layer, POI poi) {
		super();
		this.menu = menu;
		this.layer = layer;
		this.poi = poi;
	}
	
	@Override
	public void onClick(View view) {
		if (menu.fragmentManager != null) {
			ActionListDialog actionMenu = new ActionListDialog(layer, poi, poi.actions, menu.actionHandler);
			actionMenu.showDialog(menu.fragmentManager);
		}
	}
}
