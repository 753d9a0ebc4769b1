/*
 * Each filter row writes its state into filter JSON through saveInto, returning true on a change,
 * and supplies its view.
 */
package com.pelvalia.player.geo;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public interface FilterView {
    public boolean saveInto(JSONObject filterLeaf) throws JSONException;
    View getView();
}
