/*
 * Builds an action from a JSON object and carries it between Android components as a Parcelable.
 * fromJson starts from the field defaults, overlays each key the JSON holds, passes the result
 * through ActionUtils.normalize and returns it. It returns null only when the required "uri" key
 * is missing or unreadable. writeToParcel writes the fields in a fixed order, with booleans as the
 * ints 1 or 0, and the reader behind CREATOR has to read them back in that same order.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action parsed from JSON, passed around as a Parcelable.
 */
public class Action implements Parcelable {

    private static final String TAG = Action.class.getSimpleName();

    String url;
    String label;
    /**
     * These initial values are the defaults, because each opt call in fromJson passes the current
     * field value as its fallback.
     */
    String contentType = "application/vnd.layar.internal";
    ActionMode method = ActionMode.GET;
    String params;
    int activityType = 0;
    boolean showActivity = true;
    String activityMessage;
    boolean closeBiw = false;
    boolean autoTrigger;
    boolean autoTriggerOnly;
    int autoTriggerRange;

    Action() {

    }

    /**
     * Among these calls, only getString("uri") throws JSONException, so a missing "uri" makes the
     * method log the error and return null rather than throw; callers must check for null.
     */
    public static Action fromJson(JSONObject json) {

        Action action = new Action();

        try {
            action.url = json.getString("uri");
            action.label = json.optString("label", action.label);
            action.contentType = json.optString("contentType", action.contentType);

            try {
                // valueOf is case-sensitive, so a method such as "get" names no constant, throws
                // IllegalArgumentException, and leaves the default GET in place.
                action.method =
                        ActionMode
                                .valueOf(json.optString("method", ActionMode.GET.name()));
            } catch (IllegalArgumentException ignored) {
                // fall back to the default: GET
            }

            action.params = json.optString("params", action.params);
            action.activityType = json.optInt("activityType", action.activityType);
            action.showActivity = json.optBoolean("showActivity", action.showActivity);
            action.activityMessage = json.optString("activityMessage", action.activityMessage);
            action.closeBiw = json.optBoolean("closeBiw", action.closeBiw);

            // The presence of a range turns auto-trigger on, but the autoTrigger read below runs
            // afterwards and wins; for example, {"autoTriggerRange": 50, "autoTrigger": false}
            // gives range 50 with autoTrigger false.
            if (json.has("autoTriggerRange")) {
                action.autoTriggerRange =
                        json.optInt("autoTriggerRange", action.autoTriggerRange);
                action.autoTrigger = true;
            }

            action.autoTrigger = json.optBoolean("autoTrigger", action.autoTrigger);
            action.autoTriggerOnly = json.optBoolean("autoTriggerOnly", action.autoTriggerOnly);

            ActionUtils.normalize(action);

            return action;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse Action JSON: ", e);
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes is the parcel format; autoTriggerRange is written before
        // autoTrigger, unlike the field declaration order, and the creator must match this order.
        parcel.writeString(url);
        parcel.writeString(label);
        parcel.writeString(contentType);
        parcel.writeString(method.toString());
        parcel.writeString(params);
        parcel.writeInt(activityType);
        parcel.writeInt(showActivity ? 1 : 0);
        parcel.writeString(activityMessage);
        parcel.writeInt(closeBiw ? 1 : 0);
        parcel.writeInt(autoTriggerRange);
        parcel.writeInt(autoTrigger ? 1 : 0);
        parcel.writeInt(autoTriggerOnly ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new ActionCreator();

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getContentType() {
        return contentType;
    }

    public ActionMode getMethod() {
        return method;
    }

    public String getParams() {
        return params;
    }

    public int getActivityType() {
        return activityType;
    }

    public String getActivityMessage() {
        return activityMessage;
    }

    public boolean isCloseBiw() {
        return closeBiw;
    }

    public boolean isAutoTrigger() {
        return autoTrigger;
    }

    public boolean isAutoTriggerOnly() {
        return autoTriggerOnly;
    }

    public int getAutoTriggerRange() {
        return autoTriggerRange;
    }

    /**
     * An action with an auto-trigger range is limited to POIs within that range.
     */
    public boolean hasLimit() {
        // A range of zero or less means no limit, and that includes the default 0 when the JSON
        // had no "autoTriggerRange" key.
        return autoTriggerRange > 0;
    }

}
