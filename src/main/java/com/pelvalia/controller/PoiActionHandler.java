/*
 * Auto-triggers POI actions by proximity. On each location it walks the provider's POIs and, for
 * each, executes the first action whose auto-trigger range covers the POI's distance.
 * handledPoiIds records a POI once one of its actions triggers, so none of its actions trigger
 * again while the id stays in the set. Nothing runs without a location or an executor, or while
 * disabled.
 */
package com.pelvalia.controller;

import android.location.Location;
import android.os.Handler;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;

import java.util.HashSet;
import java.util.Set;

public class PoiActionHandler
{

    private static final String TAG = PoiActionHandler.class.getSimpleName();
    protected final Set handledPoiIds = new HashSet();
    protected final Handler handler = new PoiActionMessageHandler(this);
    /**
     * Last location given to dispatchPoiActions, stored even when the POI has no actions.
     */
    Location lastLocation;
    private final Layer20 layer;
    private final PoiProvider poiProvider;
    private ActionExecutor actionHandler;
    private boolean disabled;

    public PoiActionHandler(Layer20 layer, PoiProvider poiProvider)
    {
        actionHandler = null;
        disabled = false;
        this.poiProvider = poiProvider;
        this.layer = layer;
    }

    public void setActionHandler(ActionExecutor executor)
    {
        actionHandler = executor;
    }

    public void onLocation(Location location)
    {
        if (location == null || actionHandler == null || disabled)
        {
            return;
        }
        java.util.Iterator iterator = poiProvider.getPois().iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            POI poi = (POI)iterator.next();
            dispatchPoiActions(poi, location);
        } while (true);
    }

    /**
     * The POI is marked handled before the executor runs, so it stays marked even if execution
     * throws; such exceptions are swallowed.
     */
    public void dispatchPoiActions(POI poi, Location location)
    {
        if (location == null || actionHandler == null || disabled)
        {
            return;
        }
        lastLocation = location;
        if (poi == null || poi.actions == null || poi.actions.length == 0)
        {
            return;
        }
        // Only the first triggered action is executed; later ones are just marked as handled.
        boolean executed = false;
        Action aaction[] = poi.actions;
        int i = aaction.length;
        int j = 0;
        while (j < i) 
        {
            Action action = aaction[j];
            if (!shouldTrigger(poi, action))
            {
                j++;
                continue;
            }
            if (executed)
            {
                handledPoiIds.add(poi.id);
            } else
            {
                if (actionHandler == null)
                {
                    return;
                }
                executed = true;
                try
                {
                    handledPoiIds.add(poi.id);
                    actionHandler.executeAction(layer, poi, action);
                }
                catch (Exception exception) { }
            }
            j++;
        }
    }

    /**
     * The range is scaled by 1.0001 and truncated to int before comparing. E.g. a range of 49.996
     * gives 50.0010, which truncates to 50, so a POI at 50 still triggers.
     */
    protected boolean shouldTrigger(POI poi, Action action)
    {
        int i = (int)((double)action.getAutoTriggerRange() * 1.0001D);
        return action.isAutoTrigger() && poi.distance <= i && !handledPoiIds.contains(poi.id);
    }

}
