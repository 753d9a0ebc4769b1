/*
 * Parses one POI page reply for a layer: display settings with defaults, the hotspot POIs, ids of
 * deleted hotspots, layer actions, an optional dialog and reference images. Codes 20 to 29 count
 * as success alongside 0, so their payload is parsed too. Error replies keep the lists empty and
 * the settings null, zero or false; the int constructor also leaves action null. Paging fields
 * come from the PagedResponse superclass.
 */
package com.pelvalia.net;

import android.text.TextUtils;

import com.pelvalia.core.animation.AnimationManager;
import com.pelvalia.data.Action;
import com.pelvalia.data.LayerDataRequest;
import com.pelvalia.data.POI;
import com.pelvalia.data.PoiParser;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the response payload for the request to load POIs for a layer.
 */
public class PoisResponse extends PagedResponse
{
	public final String action;
	public final String biwStyle;
	public final int radius;
	public final String showMessage;
	public final int refreshInterval;
	public final int refreshDistance;
	public final boolean fullRefresh;

	public final AnimationManager animations;

	public ArrayList actions = new ArrayList();
	public LayerDataRequest dialog = null;

	public final List hotspots = new ArrayList();
	public final List deletedHotspots = new ArrayList();
	public final List referenceImages = new ArrayList();

	public PoisResponse(int errorCode)
	{
		super(errorCode);
		this.action = null;
		this.biwStyle = null;
		this.radius = 0;
		this.showMessage = null;
		this.refreshInterval = 0;
		this.refreshDistance = 0;
		this.fullRefresh = false;
		this.animations = null;
	}

	public PoisResponse(Layer20 layer, JSONObject json, String action) throws JSONException
	{
		// super(json) sets errorCode before isSuccess() is called below, and that call uses the
		// overridden range check.
		super(json);
		this.action = action;
		this.dialog = null;
		this.actions.clear();

		if (isSuccess())
		{
			final String biwStyle = json.optString("biwStyle");
			// An empty or absent biwStyle is stored as null and passed as null to every POI parsed
			// below.
			this.biwStyle = TextUtils.isEmpty(biwStyle) ? null : biwStyle;
			this.animations = AnimationManager.parse(json.optJSONObject("animations"));
			// Defaults when a key is missing: radius -1, refreshInterval 300, refreshDistance 100,
			// fullRefresh true and showMessage null.
			this.radius = json.optInt("radius", -1);
			this.showMessage = json.optString("showMessage", null);
			this.refreshInterval = json.optInt("refreshInterval", 300);
			this.refreshDistance = json.optInt("refreshDistance", 100);
			this.fullRefresh = json.optBoolean("fullRefresh", true);
			
            // Parse hotspots array.
            final JSONArray hotspots = json.getJSONArray("hotspots");
            
            // Unlike the other arrays, hotspots is required: when it is missing the constructor
            // throws and fetchPois returns -3.
            for (int index = 0; index < hotspots.length(); index++)
            {
                final POI poi = PoiParser.parsePoi(layer, hotspots.getJSONObject(index), this.biwStyle);
        
                if (poi != null)
                {
                	// POIs the parser returns as null are skipped; each kept POI is given the
                	// response-level animations through copyMissing.
                	poi.animations.copyMissing(this.animations);
                    this.hotspots.add(poi);
                }
            }
            
            // Parse deleted hotspot ids array.
            final JSONArray deletions = json.optJSONArray("deletedHotspots");
            
            if (deletions != null)
            {
                for (int index = 0; index < deletions.length(); index++)
                {
                    final String id = deletions.getString(index);
                    // Deleted hotspots are kept as id strings only.
                    this.deletedHotspots.add(id);
                }
            }
			
			if (json.has("actions"))
			{
                final JSONArray actions = json.getJSONArray("actions");
                final int actionCount = actions.length();

                for (int i = 0; i < actionCount; i++)
                {
                    Action parsedAction = Action.fromJson(actions.getJSONObject(i));
                    // Layer actions are added as Action.fromJson returns them, including null,
                    // whereas dialog actions below drop null results.
                    this.actions.add(parsedAction);
                }
			}

			// Check for existence of the dialog
			JSONObject showDialog = json.optJSONObject("showDialog");
			if (showDialog != null)
			{
				// Once showDialog exists, title and description are required and a missing one
				// fails the whole response; iconURL is optional and becomes an empty string.
				this.dialog = new LayerDataRequest();
                this.dialog.title = showDialog.getString("title");
                this.dialog.description = showDialog.getString("description");
                this.dialog.iconUrl = showDialog.optString("iconURL");

                if (showDialog.has("actions"))
                {
                    final JSONArray actions = showDialog.getJSONArray("actions");
                    ArrayList dialogActions = new ArrayList();

                    final int actionCount = actions.length();

                    if (actionCount > 0)
                    {
                        for (int i = 0; i < actionCount; i++)
                        {
                            Action dialogAction = Action.fromJson(actions.getJSONObject(i));

                            if (dialogAction != null)
                            {
                                dialogActions.add(dialogAction);
                            }
                        }

                        // dialog.actions is assigned only when at least one action parsed;
                        // otherwise this constructor leaves it untouched.
                        if (!dialogActions.isEmpty())
                        {
                            this.dialog.actions = new Action[dialogActions.size()];
                            dialogActions.toArray(this.dialog.actions);
                        }
                    }
                }
			}

			if (json.has("referenceImages"))
			{
				final JSONArray jReferenceImages = json.getJSONArray("referenceImages");

				for (int i = 0; i < jReferenceImages.length(); i++)
				{
					final ReferenceImage ri = ReferenceImage.fromJson(jReferenceImages.getJSONObject(i));
					this.referenceImages.add(ri);
				}
			}
		}
		else
		{
			this.biwStyle = null;
			this.radius = 0;
			this.showMessage = null;
			this.refreshInterval = 0;
			this.refreshDistance = 0;
			this.fullRefresh = false;
			this.animations = null;
		}
	}

	@Override
	public boolean isSuccess()
	{
		// Codes 20 through 29 also count as success, e.g. 21 passes while 30 falls back to the
		// base check and fails.
		if (this.errorCode >= 20 && this.errorCode <= 29)
		{
			return true;
		}

		return super.isSuccess();
	}

}
