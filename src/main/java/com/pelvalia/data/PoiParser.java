/*
 * Turns one POI JSON object into a POI, or into a GeoPOI when its anchor holds a geolocation
 * member. parsePoi checks the anchor and picks the class. It hands the shared fields to
 * parsePoiFields, then applies the biw style through applyBiwStyle, which runs only after the
 * fields parse. A missing or malformed anchor throws, while a JSONException in any other field is
 * logged and becomes a null result. The layer's feature-tracking and take-me-there flags decide
 * whether a GeoPOI gets an extra navigation action.
 */
package com.pelvalia.data;

import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.core.animation.AnimationManager;
import com.pelvalia.core.mediatype.MediaType;
import com.pelvalia.data.layer.Layer20;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiParser {
  public static final String TAG = PoiParser.class.getSimpleName();

  /**
   * Builds a GeoPOI when the anchor has a "geolocation" object, otherwise a screen-anchored POI.
   * Throws JSONException when "anchor" is missing or Anchor.fromJson rejects it, and returns null
   * when the other fields fail to parse.
   */
  public static POI parsePoi(Layer20 layer, JSONObject jPOI, String defaultBiwStyle) throws JSONException {
    JSONObject jAnchor;

    jAnchor = jPOI.getJSONObject("anchor");
    if (jAnchor == null) {
      throw new JSONException("Can't find anchor type");
    }
    Anchor anchor = Anchor.fromJson(jAnchor);
    if (anchor == null) {
      throw new JSONException("Anchor type is malformed");
    }

    if (jAnchor.has("geolocation")) {
      // anchor geo
      GeoPOI geoPOI = new GeoPOI();
      geoPOI.anchor = anchor;
      try {
        // From here jAnchor points at the geolocation object, so the alt lookup below reads
        // geolocation.alt. If that member is not an object, the exception is swallowed, jAnchor
        // stays the anchor object, and lat/lon keep their field defaults.
        jAnchor = jAnchor.getJSONObject("geolocation");

        // optDouble without a fallback yields NaN for a missing or non-numeric value, so an absent
        // lat or lon becomes Float.NaN.
        geoPOI.latitude = (float) jAnchor.optDouble("lat");
        geoPOI.longitude = (float) jAnchor.optDouble("lon");
      } catch (JSONException e) {
      }

      // Runs after lat/lon are set, so a take-me-there action built inside parsePoiFields sees the
      // coordinates, but before the geolocation altitude below is copied.
      if (parsePoiFields(layer, jPOI, geoPOI) == null) {
        return null;
      }
      applyBiwStyle(jPOI, geoPOI, defaultBiwStyle);

      // Overrides any top-level alt that parsePoiFields stored, so geolocation.alt wins when both
      // are present.
      if (!jAnchor.isNull("alt")) {
        geoPOI.hasAlt = true;
        geoPOI.alt = (float) jAnchor.optDouble("alt");
      }

      return geoPOI;

    } else {
      // anchor screen
      POI poi = new POI();
      if (parsePoiFields(layer, jPOI, poi) == null) {
        return null;
      }
      applyBiwStyle(jPOI, poi, defaultBiwStyle);
      poi.anchor = anchor;
      return poi;
    }

  }

  /**
   * Returns poi, or logs and returns null when a required value is missing or has the wrong type:
   * id or poiId, text.title when text exists, viewport width and height, or an actions element
   * that is not an object.
   */
  private static POI parsePoiFields(Layer20 layer, JSONObject jPOI, POI poi) {
    JSONObject jObject;
    JSONObject jEntry;
    JSONObject jText;
    JSONArray jEntries;

    try {
      // id takes precedence, and poiId is used only when id is absent; if neither exists,
      // getString throws and the whole parse fails.
      if (jPOI.has("id")) {
        poi.id = jPOI.getString("id");
      } else {
        poi.id = jPOI.getString("poiId");
      }

      // text
      jText = jPOI.optJSONObject("text");
      if (jText != null) {
        poi.title = jText.getString("title");
        if (!jText.isNull("footnote")) {
          poi.footnote = jText.getString("footnote");
        }
        if (!jText.isNull("description")) {
          poi.description = jText.getString("description");
        }
      }

      // icon
      if (!jPOI.isNull("icon")) {
        jEntry = jPOI.getJSONObject("icon");

        // optInt gives 0 when icon.type is missing, and a top-level type read later overwrites it.
        poi.type = jEntry.optInt("type");

        // optional
        if (!jEntry.isNull("url")) {
          poi.iconUrl = jEntry.getString("url");
        }
      }

      // object
      if (!jPOI.isNull("object")) {
        jEntry = jPOI.getJSONObject("object");

        poi.object = new POI.POIObject();

        // basic
        if (!jEntry.isNull("url")) {
          poi.object.url = jEntry.optString("url");
        }

        if (!jEntry.isNull("reducedURL")) {
          poi.object.reducedUrl = jEntry.optString("reducedURL");
        }

        if (!jEntry.isNull("previewImage")) {
          poi.object.previewImage = jEntry.optString("previewImage");
        }

        // Missing keys give size 1, looping off, and every other playback or interaction flag on.
        poi.object.size = (float) jEntry.optDouble("size", 1d);
        poi.object.showLoadingIndicator = jEntry.optBoolean("showLoadingIndicator", true);
        poi.object.loopPlayback = jEntry.optBoolean("loopPlayback", false);
        poi.object.autoPlayback = jEntry.optBoolean("autoPlayback", true);
        poi.object.showPlaybackControls = jEntry.optBoolean("showPlaybackControls", true);
        poi.object.allowFullscreenPlayback = jEntry.optBoolean("allowFullscreenPlayback", true);
        poi.object.fitInPopoutMode = jEntry.optBoolean("fitInPopoutMode", true);
        poi.object.pickable = jEntry.optBoolean("pickable", true);

        // Stays 2 when contentType is absent, when fromMimeType returns null, or when the type
        // hits default; ICON maps to 1 and MODEL to 3.
        poi.objectType = 2;

        poi.object.contentType = jEntry.optString("contentType", null);

        if (poi.object.contentType != null) {
          MediaType mediaType = MediaType.fromMimeType(poi.object.contentType);
          if (mediaType != null) {
            switch (mediaType) {
            case ICON:
              poi.objectType = 1;
              break;

            case VIDEO:
            case HTML:
            case IMAGE:
            case GIF:
              poi.objectType = 2;
              break;

            case MODEL:
              poi.objectType = 3;
              break;

            default:
              break;
            }
          }
        }

        // viewport
        if (jEntry.has("viewport")) {
          jObject = jEntry.getJSONObject("viewport");
          poi.object.viewport = new POI.Viewport();
          poi.object.viewport.width = jObject.getInt("width");
          poi.object.viewport.height = jObject.getInt("height");
          // Each flag falls back to the value the new Viewport already holds, so only keys present
          // in the JSON change it.
          poi.object.viewport.scalable = jObject.optBoolean("scalable", poi.object.viewport.scalable);
          poi.object.viewport.scrollable = jObject.optBoolean("scrollable", poi.object.viewport.scrollable);
          poi.object.viewport.interactive = jObject.optBoolean("interactive", poi.object.viewport.interactive);
        }

        // override
        if (jEntry.has("override")) {
          poi.object.override = MaterialList.fromJson(jEntry.getJSONObject("override"));
        }
      }

      // transform
      if (!jPOI.isNull("transform")) {
        jObject = jPOI.getJSONObject("transform");
        poi.transform = Transform.fromJson(jObject);
      }

      // type
      if (!jPOI.isNull("type")) {
        poi.type = jPOI.getInt("type");
      }

      // alt
      if (!jPOI.isNull("alt")) {
        poi.hasAlt = true;
        poi.alt = (float) jPOI.getDouble("alt");
      }

      // relativeAlt
      if (!jPOI.isNull("relativeAlt")) {
        poi.hasRelativeAlt = true;
        poi.relativeAlt = (float) jPOI.getDouble("relativeAlt");
      }

      if (!jPOI.isNull("imageURL")) {
        poi.imageUrl = jPOI.getString("imageURL").trim();
      }

      // treat the literal string "null" as no image URL
      if ("null".equals(poi.imageUrl)) {
        poi.imageUrl = null;
      }

      // actions
      jEntries = jPOI.optJSONArray("actions");

      // Without an actions array, a GeoPOI gets one take-me-there action when feature tracking is
      // off and take-me-there is on; every other case gets an empty array, so actions is never
      // null on success.
      if (jEntries == null) {
        if (!layer.isFeatureTrackingEnabled() && layer.isTakeMeThereEnabled()) {
          if (poi instanceof GeoPOI) {
            poi.actions = new Action[1];
            poi.actions[0] = ActionUtils.fromPoi((GeoPOI) poi);
          } else {
            poi.actions = new Action[0];
          }
        } else {
          poi.actions = new Action[0];
        }
      } else {
        final int count = jEntries.length();

        List<Action> actions = new ArrayList<Action>(count);

        // Entries that Action.fromJson rejects are dropped and the rest keep their order. For
        // example, three entries with one rejected, on a GeoPOI with the flags set, give two
        // parsed actions plus the take-me-there action last.
        for (int i = 0; i < jEntries.length(); i++) {
          Action action = Action.fromJson(jEntries.getJSONObject(i));
          if (action != null) {
            actions.add(action);
          }
        }

        if (!layer.isFeatureTrackingEnabled() && layer.isTakeMeThereEnabled()) {
          if (poi instanceof GeoPOI) {
            actions.add(ActionUtils.fromPoi((GeoPOI) poi));
          }
        }

        poi.actions = new Action[actions.size()];
        actions.toArray(poi.actions);
      }

      // inFocus
      poi.inFocus = jPOI.optBoolean("inFocus", false);

      poi.showSmallBiw = jPOI.optBoolean("showSmallBiw", true);
      poi.showBiwOnClick = jPOI.optBoolean("showBiwOnClick", true);

      // animations
      poi.animations = AnimationManager.parse(jPOI.optJSONObject("animations"));

      return poi;
    } catch (JSONException e) {
      Log.e(TAG, "JSONException:", e);
      return null;
    }
  }

  /**
   * Chooses a non-empty biwStyle first, then defaultValue, then collapsed when displayType is 4.
   * An unknown non-empty name such as "compact" returns early without touching collapsedBiw, so
   * the default is skipped too.
   */
  private static void applyBiwStyle(JSONObject jObject, POI poi, String defaultValue) {
    if (!jObject.isNull("biwStyle")) {
      String style = jObject.optString("biwStyle");
      if (!TextUtils.isEmpty(style)) {
        applyBiwStyleName(style, poi);
        return;
      }
    }

    if (defaultValue != null) {
      applyBiwStyleName(defaultValue, poi);
    } else if (poi.displayType == 4) {
      poi.collapsedBiw = true;
    }
  }

  /**
   * Only "collapsed" and "classic" change collapsedBiw; any other name leaves it as it is.
   */
  private static void applyBiwStyleName(String style, POI poi) {
    if (style.equals("collapsed")) {
      poi.collapsedBiw = true;
    } else if (style.equals("classic")) {
      poi.collapsedBiw = false;
    }
  }
}
