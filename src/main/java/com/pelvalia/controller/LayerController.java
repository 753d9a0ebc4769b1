/*
 * Keeps one layer's POIs in step with a remote POI service. scheduleRequest and location changes
 * post message 0 to RefreshHandler, which calls startRequest to fire an async PoisRequest, and the
 * reply comes back through onResponse into applyResponse. applyResponse merges the reply into
 * poiMap, sorts POIs into added, updated and removed, schedules the next request, adjusts the
 * search radius and notifies listeners, the selection and the action handler. The running flag
 * gates the cycle: RefreshHandler drops messages while it is false, and stopRefresh clears it and
 * cancels the request in flight. Subclasses supply the action handler and may filter POIs through
 * onPoiLoaded and shouldRemovePoi.
 */
package com.pelvalia.controller;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.message.MessageManager;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.net.ApiRequestTask;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.net.ApiResponseListener;
import com.pelvalia.net.PoisRequest;
import com.pelvalia.net.PoisResponse;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.ItemRegistry;
import com.pelvalia.util.OAuthHttpClient;
import com.pelvalia.util.location.LocationUpdateListener;
import com.pelvalia.util.location.LocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LayerController
    implements ApiResponseListener, PoiProvider, LocationUpdateListener
{

    private static final String TAG = LayerController.class.getSimpleName();
    protected final ItemRegistry helper = new ItemRegistry();
    /**
     * Only message what=0 is used, carrying the request parameter map; removeMessages(0) cancels
     * any pending request.
     */
    protected final Handler refreshHandler;
    protected final LocationProvider locationSource;
    /**
     * Also serves as the lock for adding, removing and notifying listeners.
     */
    private final Set layerListeners = new HashSet();
    private final Layer20 layer;
    private final Set observers = new HashSet();
    private PoiComparator poiComparator;
    /**
     * Current POIs keyed by id; applyResponse replaces the whole map instead of editing it.
     */
    private Map poiMap;
    /**
     * True from scheduleRequest until stopRefresh; while false, queued messages are dropped and
     * responses schedule nothing.
     */
    private boolean running;
    /**
     * Set by startRequest and cleared only by stopRefresh.
     */
    private boolean refreshing;
    /**
     * Action for the next scheduled fetch, "refresh" or "update", chosen by the last response's
     * fullRefresh flag.
     */
    private String action;
    /**
     * Minimum spacing between fetches, taken from each response.
     */
    private int refreshIntervalSeconds;
    /**
     * How far the device must move from the last fetch location before onLocationChanged requests
     * again.
     */
    private int minMoveMeters;
    private int requestLimit;
    /**
     * Zero makes the next scheduleRequest fire at once.
     */
    private long lastFetchTime;
    private Location lastFetchLocation;
    private ApiRequestTask currentRequest;
    private ActionExecutor actionHandler;
    private LayerFragmentCallbacks callback;
    private SelectionController selection;

    protected abstract PoiActionHandler createActionHandler();

    public LayerController(Layer20 layer, LocationProvider locationProvider)
    {
        poiComparator = new PoiComparator();
        poiMap = new HashMap();
        running = false;
        refreshing = false;
        currentRequest = null;
        actionHandler = null;
        action = "refresh";
        refreshIntervalSeconds = 300;
        minMoveMeters = 100;
        requestLimit = Integer.MAX_VALUE;
        this.layer = layer;
        locationSource = locationProvider;
        refreshHandler = new RefreshHandler(this);
    }

    public Layer20 getLayer()
    {
        return layer;
    }

    public SelectionController getSelection()
    {
        return selection;
    }

    public void setSelection(SelectionController selection)
    {
        this.selection = selection;
    }

    /**
     * Passes executor to the handler from createActionHandler and keeps it for onPoiActionClicked.
     */
    public void setActionHandler(ActionExecutor executor)
    {
        createActionHandler().setActionHandler(executor);
        actionHandler = executor;
    }

    public void refresh()
    {
        scheduleRequest(new HashMap());
    }

    /**
     * Starts the cycle once; calls while running are ignored. The map gets the current action
     * unless it names one. The request fires now if the last fetch is older than the interval,
     * else after the rest. E.g. interval 300 s, last fetch 120 s ago: sent after 180000 ms.
     */
    public void scheduleRequest(Map map)
    {
        if (running)
        {
            return;
        }
        OAuthHttpClient.setReferer((new StringBuilder()).append("http://m.arbrowser.example/open/").append(layer.getName()).toString());
        if (!map.containsKey("action"))
        {
            map.put("action", action);
        }
        Message message = Message.obtain(refreshHandler, 0);
        message.obj = map;
        long l = System.currentTimeMillis() - lastFetchTime;
        if (l > (long)(refreshIntervalSeconds * 1000))
        {
            refreshHandler.sendMessage(message);
        } else
        {
            refreshHandler.sendMessageDelayed(message, (long)(refreshIntervalSeconds * 1000) - l);
        }
        running = true;
    }

    /**
     * Also clears the referer; a later scheduleRequest starts the cycle again.
     */
    public void stopRefresh()
    {
        OAuthHttpClient.setReferer(null);
        running = false;
        refreshing = false;
        refreshHandler.removeMessages(0);
        if (currentRequest != null)
        {
            currentRequest.cancel(true);
        }
    }

    public void forceRefresh()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("action", "refresh");
        forceRefresh(hashmap);
    }

    /**
     * Zeroing lastFetchTime makes scheduleRequest fire at once when stopped; when running, any
     * pending message is replaced by one sent now.
     */
    public void forceRefresh(Map map)
    {
        lastFetchTime = 0L;
        if (!running)
        {
            scheduleRequest(map);
            return;
        } else
        {
            refreshHandler.removeMessages(0);
            Message message = Message.obtain(refreshHandler, 0);
            message.obj = map;
            refreshHandler.sendMessage(message);
            return;
        }
    }

    /**
     * Known POIs are handled first, then the response's hotspots, so a hotspot replaces a kept
     * entry with the same id and is reported as updated.
     */
    public void applyResponse(PoisResponse poisresponse)
    {
        ArrayList added = new ArrayList();
        ArrayList updated = new ArrayList();
        ArrayList removed = new ArrayList();
        HashMap keptPois = new HashMap();
        // isRefresh marks a full refresh; radiusChanged records whether the search radius changed.
        boolean isRefresh = "refresh".equals(poisresponse.action);
        boolean radiusChanged = false;
        if (poisresponse.radius > 0)
        {
            layer.sliderValue = poisresponse.radius;
            radiusChanged = true;
        }
        // For an update, or a refresh that brought POIs, known POIs are kept unless deleted or
        // rejected. An empty refresh skips this, so the last loop below reports every old POI
        // as removed.
        if (!isRefresh || poisresponse.hotspots.size() > 0)
        {
            for (Iterator iterator1 = poiMap.keySet().iterator(); iterator1.hasNext();)
            {
                String id = (String)iterator1.next();
                POI poi = (POI)poiMap.get(id);
                onPoiLoaded(poi);
                if (poisresponse.deletedHotspots.contains(id) || shouldRemovePoi(poi, radiusChanged))
                {
                    removed.add(poi);
                } else
                {
                    keptPois.put(id, poi);
                }
            }

        }
        // A rejected hotspot is skipped with no report, leaving any entry the first loop kept for
        // its id in place.
        for (Iterator iterator = poisresponse.hotspots.iterator(); iterator.hasNext();)
        {
            POI loaded = (POI)iterator.next();
            if (poisresponse.deletedHotspots.contains(loaded.id))
            {
                removed.add(loaded);
                continue;
            }
            onPoiLoaded(loaded);
            if (shouldRemovePoi(loaded, radiusChanged))
            {
                continue;
            }
            keptPois.put(loaded.id, loaded);
            if (poiMap.containsKey(loaded.id))
            {
                updated.add(loaded);
            } else
            {
                added.add(loaded);
            }
        }

        if (isRefresh && poisresponse.hotspots.size() == 0)
        {
            for (Iterator iterator2 = poiMap.keySet().iterator(); iterator2.hasNext();)
            {
                String id = (String)iterator2.next();
                if (!keptPois.containsKey(id))
                {
                    removed.add(poiMap.get(id));
                }
            }

        }
        poiMap = keptPois;
        // Interval, move distance and next action all come from this response.
        refreshIntervalSeconds = poisresponse.refreshInterval;
        minMoveMeters = poisresponse.refreshDistance;
        if (poisresponse.fullRefresh)
        {
            action = "refresh";
        } else
        {
            action = "update";
        }
        HashMap nextParams = new HashMap();
        nextParams.put("action", action);
        // Any pending message is dropped, so only this response's schedule stands.
        refreshHandler.removeMessages(0);
        if (isRunning())
        {
            Message message = refreshHandler.obtainMessage(0, nextParams);
            // Waits the response's interval but at least 10 s; e.g. an interval of 0 schedules
            // after 10000 ms.
            refreshHandler.sendMessageDelayed(message, Math.max(poisresponse.refreshInterval, 10) * 1000);
        }
        // The layer's custom action list is replaced by the response's actions.
        layer.getCustomCiwList().clear();
        layer.getCustomCiwList().addAll(poisresponse.actions);
        if (callback != null)
        {
            if (poisresponse.dialog != null)
            {
                callback.onLayerDataRequest(poisresponse.dialog);
            }
            if (poisresponse.showMessage != null)
            {
                callback.showMessage(poisresponse.showMessage);
            }
        }
        // A message sent with the response is shown once.
        MessageManager.getInstance().post(false, poisresponse.getMessage());
        // With the slider initialized and no radius in the response, the radius is set 5% past the
        // farthest added or updated POI, at least 30. E.g. farthest at 400 gives 420; at 20 gives
        // 21, raised to 30.
        if (layer.sliderInitialized && !radiusChanged)
        {
            ArrayList changed = new ArrayList();
            changed.addAll(added);
            changed.addAll(updated);
            if (!changed.isEmpty())
            {
                Collections.sort(changed, poiComparator);
                layer.sliderValue = (int)(((POI)changed.get(changed.size() - 1)).distance * 1.05D);
                if (layer.sliderValue < 30)
                {
                    layer.sliderValue = 30;
                }
                radiusChanged = true;
            }
        }
        if (radiusChanged)
        {
            notifyRadiusChanged(layer.sliderValue);
        }
        // Analytics are logged only for responses without hotspots, so the count passed is always
        // 0.
        if (poisresponse.hotspots.size() == 0)
        {
            LocalyticsHelper.logGeoUpdate(layer, poisresponse.pageIndex, poisresponse.hotspots.size());
        }
        // Listeners learn of the changes before the current location is forwarded to the action
        // handler.
        notifyLayerListeners(added, updated, removed);
        forwardLocation(LocationProvider.getCurrentLocation());
        currentRequest = null;
    }

    /**
     * While running, moving farther than minMoveMeters from the last fetch point, or having none
     * yet, replaces any pending request with one sent now. The location is forwarded to the action
     * handler either way.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if (!isRunning() || location == null)
        {
            return;
        }
        if (lastFetchLocation == null || (double)lastFetchLocation.distanceTo(location) > (double)minMoveMeters)
        {
            refreshHandler.removeMessages(0);
            HashMap hashmap = new HashMap();
            hashmap.put("action", action);
            Message message = Message.obtain();
            message.what = 0;
            message.obj = hashmap;
            refreshHandler.sendMessage(message);
        }
        forwardLocation(location);
    }

    public boolean isRunning()
    {
        return running;
    }

    public ItemRegistry getHelper()
    {
        return helper;
    }

    public LayerFragmentCallbacks getCallback()
    {
        return callback;
    }

    public void setCallback(LayerFragmentCallbacks callback)
    {
        this.callback = callback;
    }

    /**
     * A new listener at once gets every current POI as added, unless there are none.
     */
    public void addLayerListener(LayerUpdateListener listener)
    {
        synchronized (layerListeners)
        {
            layerListeners.add(listener);
            ArrayList arraylist = new ArrayList();
            arraylist.addAll(poiMap.values());
            if (!poiMap.isEmpty())
            {
                listener.onPoisChanged(layer, arraylist, Collections.emptyList(), Collections.emptyList());
            }
        }
    }

    public void removeLayerListener(LayerUpdateListener listener)
    {
        synchronized (layerListeners)
        {
            layerListeners.remove(listener);
        }
    }

    /**
     * Returns a new sorted list, so callers can change it without touching poiMap.
     */
    @Override
    public List getPois()
    {
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(poiMap.values());
        Collections.sort(arraylist, new com.pelvalia.data.PoiComparator());
        return arraylist;
    }

    protected Map getPoiMap()
    {
        return poiMap;
    }

    protected void forwardLocation(Location location)
    {
        createActionHandler().onLocation(location);
    }

    protected void onPoiLoaded(POI poi)
    {
    }

    /**
     * The default keeps every POI; returning true drops it from poiMap, and radiusChanged tells
     * whether this response changed the radius.
     */
    protected boolean shouldRemovePoi(POI poi, boolean radiusChanged)
    {
        return false;
    }

    /**
     * Records when and where this fetch started, which drive the interval check in scheduleRequest
     * and the distance check in onLocationChanged.
     */
    protected void startRequest(Map map)
    {
        lastFetchLocation = LocationProvider.getCurrentLocation();
        lastFetchTime = System.currentTimeMillis();
        refreshing = true;
        currentRequest = (new PoisRequest(layer, map, lastFetchLocation)).executeAsync(this, requestLimit);
    }

    /**
     * The selection is notified after the registered listeners, under the same lock.
     */
    protected void notifyLayerListeners(List added, List updated, List removed)
    {
        synchronized (layerListeners)
        {
            for (Iterator iterator = layerListeners.iterator(); iterator.hasNext(); ((LayerUpdateListener)iterator.next()).onPoisChanged(layer, added, updated, removed)) { }
            if (selection != null)
            {
                selection.onPoisChanged(layer, added, updated, removed);
            }
        }
    }

    protected void notifyRadiusChanged(int radius)
    {
        synchronized (layerListeners)
        {
            for (Iterator iterator = layerListeners.iterator(); iterator.hasNext(); ((LayerUpdateListener)iterator.next()).onSearchRadiusChanged(layer, radius)) { }
        }
    }

    /**
     * False without a layer, when filters must be shown first (replace-filters and show-on-launch
     * both set), or when the layer needs auth and no cookie exists for its POI domain.
     */
    public boolean canRefresh()
    {
        if (layer == null)
        {
            return false;
        }
        if (layer.isReplaceFilters() && layer.isShowFilterOnLaunch())
        {
            return false;
        }
        if (layer.isAuthRequired())
        {
            String s = CookieHelper.getInstance().getCookie(layer.getPoiDomainUrl());
            if (s == null || s.length() == 0)
            {
                return false;
            }
        }
        return true;
    }

    public boolean isRefreshing()
    {
        return refreshing;
    }

    /**
     * Clears the current selection before selecting poi, activating it only if the POI asks to
     * open on select.
     */
    public void selectPoi(POI poi)
    {
        if (poi == null)
        {
            return;
        }
        if (selection == null)
        {
            return;
        }
        selection.select(null, false);
        if (poi != null)
        {
            selection.select(poi, poi.openOnSelect);
        }
    }

    /**
     * Ignores null arguments; without an executor the click is only logged.
     */
    public void onPoiActionClicked(POI poi, Action poiAction)
    {
        if (poi == null || poiAction == null)
        {
            return;
        } else
        {
            if (actionHandler != null)
            {
                actionHandler.executeAction(layer, poi, poiAction);
            }
            android.util.Log.d(TAG, (new StringBuilder()).append("onPoiActionClicked actionHandler = ").append(actionHandler).toString());
            return;
        }
    }

    /**
     * Returns the first non-null action that is not auto-trigger-only; null for a null or empty
     * array or when none qualifies.
     */
    protected Action pickAction(Action actions[])
    {
        if (actions != null && actions.length > 0)
        {
            for (int i = 0; i < actions.length; i++)
            {
                if (actions[i] != null && !actions[i].isAutoTriggerOnly())
                {
                    return actions[i];
                }
            }
        }
        return null;
    }

    public LocationProvider getLocationSource()
    {
        return locationSource;
    }

    /**
     * Replies from the PoisRequest started in startRequest arrive here and are cast to
     * PoisResponse.
     */
    @Override
    public void onResponse(LayarResponse response)
    {
        applyResponse((PoisResponse)response);
    }

}
