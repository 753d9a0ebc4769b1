/*
 * Turns JSON animation definitions into PoiAnimation objects. parseAnimationArray walks a named
 * array and calls parseAnimation on each entry. parseAnimation picks the subclass from the
 * case-insensitive type name, fills from, to and axis with per-type defaults, then sets the timing
 * and interpolation fields shared by all types. parseInterpolator maps the interpolation name to
 * an Android Interpolator and falls back to linear.
 */
package com.pelvalia.core.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationParser {

    public static PoiAnimation parseAnimation(JSONObject animation) throws JSONException {

        if (animation == null) {
            return null;
        }

        // getString throws JSONException when type is missing. An unknown type name returns null,
        // so the array parser skips that entry.
        AnimationType type = AnimationType.fromName(animation.getString("type"));
        if (type == null) {
            return null;
        }

        PoiAnimation anim = null;

        // The per-type defaults leave the matrices unchanged: rotate 0 to 0 about z, translate 0
        // to 1 along a zero axis, scale 1 to 1 on all axes. They match the conditions in each
        // subclass's isIdentity.
        switch (type) {
        case ROTATE:
            anim = new RotateAnimation();
            anim.from = (float) animation.optDouble("from", 0);
            anim.to = (float) animation.optDouble("to", 0);
            anim.axis = parseVector3OrDefault(animation, "axis", new Vector3(0, 0, 1));
            break;
        case TRANSLATE:
            anim = new TranslateAnimation();
            anim.from = (float) animation.optDouble("from", 0);
            anim.to = (float) animation.optDouble("to", 1);
            anim.axis = parseVector3OrDefault(animation, "axis", new Vector3(0, 0, 0));
            break;
        case SCALE:
            anim = new ScaleAnimation();
            anim.from = (float) animation.optDouble("from", 1);
            anim.to = (float) animation.optDouble("to", 1);
            anim.axis = parseVector3OrDefault(animation, "axis", new Vector3(1, 1, 1));
            break;
        case OPACITY:
            anim = new OpacityAnimation();
            anim.from = (float) animation.optDouble("from", 1);
            anim.to = (float) animation.optDouble("to", 1);
            break;
        default:
            break;
        }

        // length is required, since getLong throws when it is absent. Like delay, it is in
        // milliseconds because PoiAnimation times against System.currentTimeMillis.
        anim.delay = animation.optLong("delay", 0);
        anim.duration = animation.getLong("length");
        anim.persist = animation.optBoolean("persist", false);
        anim.repeat = animation.optBoolean("repeat", false);
        // The name and parameter are stored as read; parseInterpolator reads the same keys again
        // to build the Interpolator.
        anim.interpolationName = animation.optString("interpolation", "linear");
        anim.interpolationParam = (float) animation.optDouble("interpolationParam", 1);
        anim.interpolator = parseInterpolator(animation);

        return anim;
    }

    /**
     * Returns null, not an empty list, when the key is absent. Entries of unknown type are left
     * out.
     */
    public static ArrayList parseAnimationArray(JSONObject layer, String key) throws JSONException {
        ArrayList array = new ArrayList();
        JSONArray jsonArray = layer.optJSONArray(key);

        if (jsonArray == null) {
            return null;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object, which aborts the
            // whole array.
            PoiAnimation anim = parseAnimation(jsonArray.getJSONObject(i));
            if (anim != null) {
                array.add(anim);
            }
        }
        return array;
    }

    /**
     * All three components are required; a missing or non-numeric one throws JSONException.
     */
    public static Vector3 parseVector3(JSONObject obj) throws JSONException {
    	return new Vector3((float) obj.getDouble("x"),
    			(float) obj.getDouble("y"),
    			(float) obj.getDouble("z"));
    }

    /**
     * def is returned as is, not copied, so each caller passes a fresh Vector3 that the animation
     * can later modify.
     */
    public static Vector3 parseVector3OrDefault(JSONObject obj, String key, Vector3 def) throws JSONException {
        JSONObject vector = obj.optJSONObject(key);
        if (vector == null) {
            return def;
        } else {
            return parseVector3(vector);
        }
    }

    public static Interpolator parseInterpolator(JSONObject anim) {
        String name = anim.optString("interpolation");
        
        if ("linear".equals(name)) {
            return new LinearInterpolator();
        }
        else if ("accelerateDecelerate".equals(name)) {
            return new AccelerateDecelerateInterpolator();
        }
        else if ("accelerate".equals(name)) {
            // interpolationParam defaults to 1 for every parameterized interpolator. It is the
            // factor for accelerate and decelerate, the cycle count for cycle, and the tension for
            // the anticipate and overshoot kinds.
            float param = (float) anim.optDouble("interpolationParam", 1);
            return new AccelerateInterpolator(param);
        }
        else if ("decelerate".equals(name)) {
            float param = (float) anim.optDouble("interpolationParam", 1);
            return new DecelerateInterpolator(param);
        }
        else if ("bounce".equals(name)) {
            return new BounceInterpolator();
        }
        else if ("cycle".equals(name)) {
            float param = (float) anim.optDouble("interpolationParam", 1);
            return new CycleInterpolator(param);
        }
        else if ("anticipateOvershoot".equals(name)) {
            float param = (float) anim.optDouble("interpolationParam", 1);
            return new AnticipateOvershootInterpolator(param);
        }
        else if ("anticipate".equals(name)) {
            float param = (float) anim.optDouble("interpolationParam", 1);
            return new AnticipateInterpolator(param);
        }
        else if ("overshoot".equals(name)) {
            float param = (float) anim.optDouble("interpolationParam", 1);
            return new OvershootInterpolator(param);
        }

        return new LinearInterpolator();
    }

}
