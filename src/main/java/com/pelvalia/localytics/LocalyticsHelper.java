package com.pelvalia.localytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.location.AddressResolver;
import com.pelvalia.util.location.LocationProvider;
import com.pelvalia.player.vision.qrcode.QRCodeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper on Localytics interface, must be used to support all events that are
 * needed to be sent to Localytics backend
 * 
 */
public class LocalyticsHelper {

	private final static String TAG = "LocalyticsHelper";
	private static SessionManager session;
	/**
	 * Only endSession takes this lock; the other accesses to session do not.
	 */
	private static Object lock = new Object();
	private static AlarmManager alarmManager;
	private static String closeAction="com.pelvalia.close_session";

	/**
	 * Taken once from the first session's device id and never cleared by endSession, so it
	 * outlives individual sessions.
	 */
	private static String sessionKey;
	
	public static void startSession(Context context, String appKey, String rampId) {

		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		
		
		if (closeAction == null) {
			closeAction = "com.pelvalia.close_session";
		}

		if (session == null) {
			session = new SessionManager(context, appKey);
		}

		session.startSession(rampId);
		
		if(TextUtils.isEmpty(sessionKey)){
			sessionKey = session.getDeviceId();
		}

		// Same request code and action as in scheduleSessionClose, so this matches and cancels a
		// close alarm still pending from the last pause.
		PendingIntent intent = PendingIntent.getBroadcast(context, 101010, closeIntent(context),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		alarmManager.cancel(intent);
	}

	/**
	 * Closeing active session after some time get app to the background.
	 * Schedule it as an alarm job, that will be canceled as soon as
	 * session is started again
	 * 
	 * @param context
	 *            of application
	 */
	public static void scheduleSessionClose(Context context) {
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so at most one close alarm is
		// pending.
		PendingIntent intent = PendingIntent.getBroadcast(context, 101010, closeIntent(context),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if(alarmManager == null){
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		// 60 * 2 * 1000 = 120000 ms, i.e. two minutes. RTC_WAKEUP fires even if the device is
		// asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 2 * 1000, intent);
	}

	/**
	 * Names the receiver, since a broadcast without one reaches no manifest receiver.
	 */
	private static Intent closeIntent(Context context) {
		return new Intent(closeAction).setClass(context, CloseSesionBroadcastReciever.class);
	}

	public static void endSession(String triggeredBy, boolean upload, Context context) {
		synchronized (lock) {
			if (session != null) {
				session.closeSession(triggeredBy);
				if(upload){
					session.startUpload();
				}
				// Cleared so the next startSession builds a new SessionManager.
				session = null;
			} else {
				// A second close, for example from both the alarm and another caller, lands here
				// without throwing.
				Log.e(TAG, "sesion is null(close called twice)!!!!");
			}
		}
	}

	public static void sendTagEvent(String eventPrefix, String name, Map<String, String> attrs) {
		// Events sent with no open session are dropped after logging an error. session is read
		// once, since endSession may clear it meanwhile.
		SessionManager current = session;
		if (current != null) {
			current.recordEvent(eventPrefix, name, attrs, true);
		} else {
			Log.e(TAG, "sesion is null can't send tag event!!!!");
		}
	}
	
	
	public static String getSessionId(){
		// Returns an empty string rather than null when no session is open.
		SessionManager current = session;
		return current != null ? current.getSessionId() : "";
	}
	
	public static String getSessionKey(){
		return sessionKey;
	}
	
	// Specific Events Helper
	
	public static void logLayerLaunch(Layer20 layer, String launchSource, String adType) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(launchSource)) {
            map.put("es", launchSource);
        }
        if (!TextUtils.isEmpty(adType)) {
            map.put("erv", adType);
        }
		map.put("ev", layer.getName());
		LocalyticsHelper.sendTagEvent("- et: ui\n", "launch_layer", map);
		// Consumed by the next logGeoUpdate, which reports fr=1 exactly once after a layer launch.
		launchPending = true;
	}

    public static void logScanClick() {
        HashMap<String, String> metadata = new HashMap<String, String>();
        metadata.put("es", "vision_ar");
        LocalyticsHelper.sendTagEvent("- et: ui\n", "scan_click", metadata);
    }
	
	/**
	 * Generates start_tracking event
	 * 
	 * @param layer
	 *            model object
	 * @param sessionId
	 *            id of active vision session
	 */
	public static void logStartTracking(Layer20 layer, String sessionId) {
		HashMap<String, String> map = new HashMap<String, String>();
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		map.put("ev", layer.getName());
		map.put("er", sessionId);
		map.put("erv", "" + layer.getStatus());
		LocalyticsHelper.sendTagEvent("- et: ui\n", "start_tracking", map);
	}

	public static void logShowAugment(Layer20 layer, final POI poi, String sessionId, String orientation) {
		HashMap<String, String> map = new HashMap<String, String>();
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		map.put("ev", layer.getName());
		map.put("es", sessionId);
		map.put("er", poi.id);
        map.put("or", orientation);
		// Falls back to a generic mime type when the POI has no object or its mime type is empty.
		map.put("erv", "" + (poi.object == null || TextUtils.isEmpty(poi.object.contentType) ? "image/vnd.layar.generic" : poi.object.contentType));
		LocalyticsHelper.sendTagEvent("- et: ui\n", "show_augment", map);
	}

	/**
	 * Generates vision_match event
	 * 
	 * @param layer
	 *            that was matched for current frame
	 * @param sessionId
	 *            id of active vision session
	 */
	public static void logVisionMatch(Layer20 layer, String sessionId, String orientation) {
		HashMap<String, String> map = new HashMap<String, String>();
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		map.put("ev", layer.getName());
		map.put("er", sessionId);
        map.put("erv", "" + layer.getStatus());
		map.put("or", orientation);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "vision_match", map);
	}

	/**
	 * Generates vision_render event
	 * 
	 * @param layer
	 *            that was matched for current frame
	 * @param sessionId
	 *            id of active vision session
	 */
	public static void logVisionRender(Layer20 layer, String sessionId) {
		HashMap<String, String> map = new HashMap<String, String>();
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		map.put("ev", layer.getName());
		map.put("es", sessionId);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "vision_render", map);
	}

	/**
	 * Generated actual click_augment events (ev is layer name, er- poi title,
	 * erv - mime_type, es - session id)
	 * 
	 * @param layer
	 *            selected POI belongs to
	 * @param poiTitle
	 *            name of POI
	 * @param poiMimeType
	 *            mime type that is used for POI interaction
	 * @param sessionId
	 *            id of vision session
	 * @param orientation
	 *            current orientation
	 */
	public static void logClickAugment(Layer20 layer, String poiTitle, String poiMimeType, String sessionId,
			String orientation) {

		HashMap<String, String> map = new HashMap<String, String>();
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		map.put("ev", layer.getName());
		map.put("es", sessionId);
		map.put("er", poiTitle);
		map.put("erv", poiMimeType);
        map.put("or", orientation);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "click_augment", map);
	}

	/**
	 * Generates scan_lay event
	 * 
	 * @param layersNumber
	 *            total number of layers
	 * @param active
	 *            state of scan
	 * @param layersNearby
	 *            num of layers that are nearby, -1 indicates that field wouldn't be included
	 */
	public static void logScanLayer(int layersNumber, boolean active, int layersNearby) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("rc", "" + layersNumber);
		map.put("rv", active ? "1" : "0");
		// Any negative count omits the nir field, not only -1.
		if (layersNearby >= 0) {
			map.put("nir", "" + layersNearby);
		}
		addLocationParams(map);

		LocalyticsHelper.sendTagEvent("- et: ai\n", "scan_lay", map);
	}

	/**
	 * Generates menu_click event. <code>ev</code> indicates
	 * layer ID for the menu click; <code>es</code> indicates menu item ID for
	 * the menu click.
	 * 
	 * @param layerId
	 *            id of the layer
	 * @param menuItemId
	 *            ID indicating menu item.
	 * 
	 */
	public static void logMenuClick(String layerId, String menuItemId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ev", layerId);
		map.put("es", menuItemId);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "menu_click", map);
	}

	/**
	 * Generates menu_click event. <code>ev</code> indicates
	 * layer ID for the menu click; <code>es</code> indicates menu item ID for
	 * the menu click and <code>er</code> indicates POI id
	 * 
	 * @param layerId
	 *            id of the layer
	 * @param poiId
	 *            id of the POI
	 * @param menuItemId
	 *            ID indicating menu item.
	 */
	public static void logMenuClickWithRef(String layerId, String poiId, String menuItemId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ev", layerId);
		map.put("er", poiId);
		map.put("es", menuItemId);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "menu_click", map);
	}

	private static boolean launchPending;

	/**
	 * Logs gp event (poi fetch request for layer)
	 * 
	 * @param layer
	 *            for which request has to be performed
	 * @param requestSeqNumber
	 *            fetch sequential id
	 * @param numResults
	 *            number of points returned in response
	 */
	public static void logGeoUpdate(Layer20 layer, int requestSeqNumber, int numResults) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ln", layer.getName());
		map.put("ls", "" + layer.getStatus());
		addLocationParams(map);

		map.put("rc", "" + requestSeqNumber);
		// r is present only for a positive result count.
		if (0 < numResults)
			map.put("r", "" + numResults);

		// gtp is "1" only for the first request, sequence number 0.
		map.put("gtp", requestSeqNumber == 0 ? "1" : "0");
		map.put("fr", launchPending ? "1" : "0");
		if (launchPending)
			launchPending = false;

		// gp events carry a null event name; all data is in the attributes.
		LocalyticsHelper.sendTagEvent("- et: gp\n", null, map);
	}

	public static void logVideoPlay(Layer20 layer, POI poi, String sessionId, boolean videoVisible, String orientation) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ev", layer.getName());
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		if (sessionId != null)
			map.put("es", sessionId);

		map.put("er", poi.id);
		map.put("erv", videoVisible ? "1" : "0");
        map.put("or", orientation);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "video_play", map);
	}

	public static void logVideoModeSwitch(Layer20 layer, POI poi, String sessionId, boolean videoVisible,
			String orientation) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ev", layer.getName());
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		if (sessionId != null)
			map.put("es", sessionId);

		// poi may be null here, unlike the other video and html events, which read poi.id
		// directly.
		if (poi != null) {
			map.put("er", poi.id);
		}
		map.put("erv", videoVisible ? "1" : "0");
        map.put("or", orientation);

		LocalyticsHelper.sendTagEvent("- et: ui\n", "video_mode_switch", map);
	}

	public static void logHtmlInteraction(Layer20 layer, POI poi, String sessionId, String orientation) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ev", layer.getName());
		sessionId = stripSessionPrefix(sessionId, layer.getName());
		if (sessionId != null)
			map.put("es", sessionId);

		map.put("er", poi.id);
        map.put("or", orientation);

		LocalyticsHelper.sendTagEvent("- et: ui\n", "html_interaction", map);
	}

	public static void logQrMatch(String sessionId, String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("er", sessionId);
		QRCodeType type = QRCodeType.detectType(data);
		map.put("erv", type.mimeType);
		// The raw QR payload is sent as ev only when it is detected as plain text.
		if ("text/plain".equals(type.mimeType)) {
			map.put("ev", data);
		}
		LocalyticsHelper.sendTagEvent("- et: ui\n", "qr_match", map);
	}

	public static void logQrTrack(String sessionId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("er", sessionId);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "qr_track", map);
	}

	public static void logQrInteraction(String sessionId, String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("er", sessionId);
		map.put("erv", QRCodeType.detectType(data).mimeType);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "qr_interaction", map);
	}
	
	public static void logScreenshotShared(String layerName, String sessionId, String communicator, String orientation){
		HashMap<String, String> map = new HashMap<String, String>();
		sessionId = stripSessionPrefix(sessionId, layerName);
		map.put("ev", layerName);
		if (sessionId != null) {
			map.put("es", sessionId);
		}
		map.put("er", communicator);
		if (orientation != null) {
			map.put("erv", orientation);
		}
		LocalyticsHelper.sendTagEvent("- et: ui\n", "screenshot_shared", map);
		
	}
	
	public static void logScreenshotCancelled(final String layerName){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ev", layerName);
		LocalyticsHelper.sendTagEvent("- et: ui\n", "screenshot_cancelled", map);
	}

	/**
     * Append required parameters on location and connectivity state to the given map.
     * 
     * @param outMap
     *            output map; must be non-null
     */
    private static void addLocationParams(final HashMap<String, String> outMap) {
		// Every field here is optional. Location, address and country fields are simply omitted
		// when unavailable, but cty is always written.
		Location loc = LocationProvider.getCurrentLocation();
		if (loc != null) {
			outMap.put("lat", "" + loc.getLatitude());
			outMap.put("lon", "" + loc.getLongitude());

			if (loc.hasAltitude())
				outMap.put("alt", "" + (int) loc.getAltitude());

			if (loc.hasAccuracy())
				outMap.put("ac", "" + (int) loc.getAccuracy());

			// 1 for GPS, 2 for network, 0 for any other provider.
			int lso = 0;
			if (LocationManager.GPS_PROVIDER.equals(loc.getProvider())) {
				lso = 1;
			} else if (LocationManager.NETWORK_PROVIDER.equals(loc.getProvider())) {
				lso = 2;
			}

			outMap.put("lso", "" + lso);
		}

		Address addr = AddressResolver.getLastAddress();
		if (addr != null) {
			outMap.put("lci", addr.getLocality());
		}

		String loc_code = AddressResolver.getCountryCode(false);
		if (!TextUtils.isEmpty(loc_code)) {
			outMap.put("lco", AddressResolver.getCountryCode(false));
		}

		
		// 1 for wifi, 2 for mobile, 0 for no active network or any other type.
		int cty = 0;
		final NetworkInfo net = AppServices.requireInstance().getConnectivityManager().getActiveNetworkInfo();
        if (net != null) {
            switch(net.getType()) {
            case ConnectivityManager.TYPE_MOBILE: cty = 2; break;
            case ConnectivityManager.TYPE_WIFI: cty = 1; break;
            }
        }
        outMap.put("cty", "" + cty);
	}
    
    /**
     * Removes a leading "start_" from str. For example, "MyLayer_abc" with start "MyLayer" gives
     * "abc", and "MyLayer_" gives "". str is returned unchanged if either argument is null or
     * empty, or if the prefix is absent.
     */
    private static String stripSessionPrefix(String str, String start){
    	if(!TextUtils.isEmpty(str) && !TextUtils.isEmpty(start) && str.startsWith(start + "_")){
    		if(str.length() >= start.length()+1){
    			StringBuilder sb = new StringBuilder(str);
        		sb.delete(0, start.length()+1);
        		str = sb.toString();
    		}
    		
    	}
    	return str;
    }

}
