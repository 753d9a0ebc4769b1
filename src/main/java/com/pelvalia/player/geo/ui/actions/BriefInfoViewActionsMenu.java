/*
 * Builds the action buttons of a POI as rows of up to three, each row a horizontal LinearLayout
 * placed under a divider. populate counts the visible actions through PoiActions, then walks the
 * POI's action array while skipping hidden ones. When further actions follow, a More button takes
 * the place of the sixth visible action. Action buttons click through ActionClickListener to
 * actionHandler. The More button goes through MoreClickListener to an ActionListDialog, which
 * needs fragmentManager to be set.
 */
package com.pelvalia.player.geo.ui.actions;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionIcons;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;

public class BriefInfoViewActionsMenu extends LinearLayout {
    private static final String TAG = BriefInfoViewActionsMenu.class.getSimpleName();
	private final int buttonHeight;
	ActionExecutor actionHandler;
	FragmentManager fragmentManager;
	private final int padding;
	private final Context context;

	public BriefInfoViewActionsMenu(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Dp values converted to pixels; example: density 2.0 gives 84 px buttons and 8 px icon
		// padding.
		buttonHeight = (int)(42 * metrics.density);
		padding = (int)(4 * metrics.density);
		
		setOrientation(VERTICAL);
	}

	public void setActionHandler(ActionExecutor handler) {
		actionHandler = handler;
	}	
	public void clear() {
		removeAllViews();
		// A cleared menu is hidden; populate shows it again.
		setVisibility(GONE);
	}	
	public void populate(Layer20 layer, POI poi) {		
		removeAllViews();
		// With no POI, or no visible actions, the menu is emptied but its visibility is left as it
		// was.
		if (poi == null)
			return;
		
		int count = PoiActions.countVisibleActions(poi);
		if (count == 0)
			return;
		
		LinearLayout[] pages = new LinearLayout[PoiActions.poiVisiblePageCount(poi)];
		int from = 0;
		// Each row covers the visible-action range from (inclusive) to to (exclusive), with at
		// most 3 per row.
		int to = Math.min(count, 3);
		// number of hidden actions skipped so far
		int skipped = 0;
		for (int i = 0, len = pages.length; i < len; i++) {
			LinearLayout page = new LinearLayout(context);
			page.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			pages[i] = page;
			
			for (int j = from; j < to; j++) {
				// Separators go between buttons, never before the first button of a row.
				if (j - from > 0)
					page.addView(getVerticalSeparator());

				// At visible index 5, when at least two visible actions remain from there, a More
				// button ends this row. Example: with count 7 it replaces the sixth button, while
				// with exactly 6 the sixth action is shown itself.
				if (j == 5 && j < count - 1) {
					page.addView(createMoreItem(layer, poi));
					break;
				}
				
				if (j < count) {
					boolean visible;
					// j counts visible actions and j + skipped is the array index. This relies on
					// countVisibleActions agreeing with isActionVisible, so the index stays inside
					// the array.
					do {
						Action action = poi.actions[j + skipped];
						visible = PoiActions.isActionVisible(poi, action);
						if (!visible) {
							skipped++;
						}
						else {
							page.addView(createActionItem(layer, poi, action));
						}
					} while (!visible);
				}
			}
			
			from = to;
			// to advances by at most 3 and never past count; example: count 7 gives the ranges
			// 0–3, 3–6 and 6–7, for as many rows as pages holds.
			to += Math.min(count - to, 3);
		}
		
		// Each row is preceded by a divider, including the first.
		for (int i = 0, len = pages.length; i < len; i++) {
			addView(getHorizontalSeparator());
			addView(pages[i]);
		}
		setVisibility(VISIBLE);
	}
	
	private View getVerticalSeparator() {
		View view = new View(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT));
		view.setBackgroundColor(Color.GRAY);
		return view;
	}
	private View getHorizontalSeparator() {
		View view = new View(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		view.setBackgroundResource(R.drawable.layar_divider_horizontal_bright);
		return view;
	}
	private View createActionItem(Layer20 layer, POI poi, Action action) {
		LinearLayout item = new LinearLayout(context);
		// Zero width with weight 1 makes the buttons of a row share its width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, buttonHeight, 1);
		item.setLayoutParams(params);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setBackgroundResource(R.drawable.layar_biw_action_item_background);
		item.setClickable(true);
		item.setOnClickListener(new ActionClickListener(this, layer, poi, action));
		
		ImageView iconView = new ImageView(context);
		iconView.setScaleType(ScaleType.CENTER);
		iconView.setImageResource(ActionIcons.getIconRes(action.getActivityType()));
		iconView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iconView.setPadding(padding, padding, padding, padding);
		
		TextView labelView = new TextView(context);
		labelView.setText(action.getLabel());
		// The label takes the width left over beside the icon, and its text is cut with an
		// ellipsis after two lines.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		labelView.setLayoutParams(textParams);
		labelView.setTextColor(Color.BLACK);
		labelView.setMaxLines(2);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		
		item.addView(iconView);
		item.addView(labelView);
		return item;
	}
	
	private View createMoreItem(Layer20 layer, POI poi) {
		LinearLayout item = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, buttonHeight, 1);
		item.setLayoutParams(params);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setBackgroundResource(R.drawable.layar_biw_action_item_background);
		item.setClickable(true);
		item.setOnClickListener(new MoreClickListener(this, layer, poi));
		
		ImageView iconView = new ImageView(context);
		iconView.setScaleType(ScaleType.CENTER);
		iconView.setImageResource(ActionIcons.getIconRes(18));
		iconView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iconView.setPadding(padding, padding, padding, padding);
		
		TextView labelView = new TextView(context);
		labelView.setText(context.getString(R.string.poi_action_more));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		labelView.setLayoutParams(textParams);
		labelView.setTextColor(Color.BLACK);
		labelView.setMaxLines(2);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		
		item.addView(iconView);
		item.addView(labelView);
		
		return item;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}	
}
