package com.pelvalia.data;

import android.content.Intent;
import android.net.Uri;

import com.pelvalia.player.R;
import com.pelvalia.util.AppServices;

public class ActionUtils {
    /** The host of a layer's web link, http://host/open/name, which normalize turns into layar://name. */
    public static final String LAYER_LINK_HOST = "m.vendor.example";

    /** 
     * Returns the type of an action by looking at its uri and mime type.
     * Both sar and ar links are classified as AR.
     */
    public static ActionType classify(Action action) {
        Uri uri = Uri.parse(action.getUrl());
        String scheme = uri.getScheme();
        String mimeType = action.getContentType();

        if (mimeType.startsWith("audio")) {
            return ActionType.AUDIO;
        } else if (mimeType.startsWith("video")) {
            return ActionType.VIDEO;
        } else if ("ar".equalsIgnoreCase(scheme) || "sar".equalsIgnoreCase(scheme)) {
            return ActionType.AR;
        } else if ("layar".equalsIgnoreCase(scheme)) {
            return ActionType.LAYAR;
        } else if ("layarshare".equalsIgnoreCase(scheme)) {
            return ActionType.SHARE;
        } else if (mimeType.equals("application/vnd.layar.async")){
            return ActionType.ASYNC;
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // A layar link can be open using both http and https. Handle both
            if (uri.getHost().equals(LAYER_LINK_HOST) && uri.getPath().startsWith("/open/")) {
                return ActionType.LAYAR;
            } else if (mimeType.equalsIgnoreCase("text/html")) {
                return ActionType.LINK;
            }
        }

        if (mimeType.equals("text/vcard")) {
            return ActionType.VCARD;
        }

        return ActionType.CUSTOM;
    }

    // Take layar action and make it behave like a regular action would.
    // As an example replace the scheme name before loading the page.
    public static void normalize(Action action) {
        if ("application/vnd.layar.internal".equals(action.contentType)) {
            Uri uri = Uri.parse(action.getUrl());
            String scheme = uri.getScheme();
            if ("audio".equalsIgnoreCase(scheme)) {
                // alter the type into a plain audio mime type
                action.contentType = "audio/mp3";
                action.url = "http" + action.url.substring(scheme.length());
            } else if ("video".equalsIgnoreCase(scheme)) {
                // alter the type into a plain video mime type
                action.contentType = "video/mp4";
                action.url = "http" + action.url.substring(scheme.length());
            } else if (action.url.startsWith("http://" + LAYER_LINK_HOST + "/open/")) {
                // rewrite a layar link so that it can be processed by Layar
                action.url = "layar://" + action.url.substring(("http://" + LAYER_LINK_HOST + "/open/").length());
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                action.contentType = "text/html";
            }
        }
    }
    
    public static Action create(String mimeType, String uri) {
        Action action = new Action();
        action.contentType = mimeType;
        action.url = uri;
        normalize(action);
        return action;
    }

    /**
     * The intent must carry data; mime type and title stay unset.
     */
    public static Action fromIntent(Intent intent) {
        Action action = new Action();
        action.url = intent.getData().toString();
        return action;
    }
    
    
    /**
     * Builds a directions action, e.g. latitude 52.37 and longitude 4.89 give
     * "geo:0,0?q=52.37,4.89".
     */
    public static Action fromPoi(GeoPOI p) {
        Action res = new Action();
        res.url = "geo:0,0?q=" + p.latitude + "," + p.longitude;
        res.label = AppServices.requireInstance().getResources().getString(R.string.poi_action_directions);
        return res;
    }

}
