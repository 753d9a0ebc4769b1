/*
 * Shows the actions of one POI as list rows, keeping only those PoiActions reports as visible for
 * that POI. Each row keeps its action in a ViewHolder tag. A click first offers the action to the
 * optional ActionFilter, and only when that filter does not handle it is the action run through
 * the ActionExecutor for this layer and POI.
 */
package com.pelvalia.ui.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionIcons;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;
import com.pelvalia.player.geo.ui.actions.PoiActions;

import java.util.ArrayList;

/**
 * Adapter for the list of actions of a POI.
 */
public class PoiActionAdapter extends ArrayAdapter implements OnClickListener
{
	
	private final LayoutInflater inflater;
    /**
     * -1 means no custom row background; a set value is applied only when a row is first inflated.
     */
    private int selectedBackground = -1;
    private final ActionExecutor actionExecutor;
    private final Layer20 layer;
    private final POI poi;
    private ActionFilter listener;
	
	public PoiActionAdapter(Context context, Layer20 layer, POI poi, Action[] actions, ActionExecutor actionExecutor)
	{
		// Starts from an empty list that the constructor fills with add(), so visibility is
		// checked once, at construction.
		super(context, 0, new ArrayList());
		this.actionExecutor = actionExecutor;
        this.inflater = LayoutInflater.from(context);
        this.layer = layer;
        this.poi = poi;

		for (Action action : actions)
		{
			if (PoiActions.isActionVisible(poi, action))
			{
				add(action);
			}
		}
	}
	
	public void setListener(ActionFilter listener)
	{
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        ViewHolder holder;

        // Rows without a holder tag are inflated fresh; recycled rows reuse their holder and click
        // listener, so only the bound action changes.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = inflater.inflate(R.layout.layar_view_poi_action_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            if (selectedBackground != -1)
            {
                convertView.setBackgroundResource(selectedBackground);
            }

            convertView.setOnClickListener(this);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Action action = (Action) getItem(position);
        if (action != null)
        {
            holder.title.setText(action.getLabel());
            holder.icon.setImageResource(ActionIcons.getIconRes(action.getActivityType()));
            // onClick runs the holder's action, so it must be rebound every time a recycled row is
            // shown for a new position.
            holder.action = action;
        }

        return convertView;
	}
	
    @Override
    public void onClick(View v)
    {
        if (v.getTag() == null)
        {
            return;
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null)
        {
        	// A listener that returns true consumes the click and the executor is not called.
        	if (listener != null && listener.handleAction(holder.action))
        	{
        		return;
        	}

            if (actionExecutor != null)
            {
                actionExecutor.executeAction(layer, poi, holder.action);
            }
        }
    }

}
