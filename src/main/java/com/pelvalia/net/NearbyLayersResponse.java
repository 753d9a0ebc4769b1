/*
 * Turns the layers array of a successful reply into a list of built layers. The list is never
 * null: it is empty for error responses and when the array is missing.
 */
package com.pelvalia.net;

import android.util.Log;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.layer.LayerBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyLayersResponse extends LayarResponse
{

    public final List layers;
    
    public NearbyLayersResponse(JSONObject json)
    {
        super(json);
        layers = new ArrayList();
        
        if (isSuccess())
        {
            try
            {
                JSONArray jLayer = json.optJSONArray("layers");	
                int layerLength = 0;
                
                if (jLayer != null)
                {
                	// A missing layers key counts as zero layers, not as an error.
                	layerLength = jLayer.length();
                }
                
                for (int i = 0; i < layerLength; i++)
                {
                    JSONObject jObjectLayer = jLayer.getJSONObject(i);
                    
                    LayerBuilder lb = new LayerBuilder(jObjectLayer);
                    Layer20 layer = lb.build();
                    
                    layers.add(layer);
                }
            }
            catch (JSONException e)
            {
                // One bad entry fails the parse: layers built before it stay in the list, but the
                // code becomes -3 so isSuccess() returns false.
                this.errorCode = -3;
                Log.e(NearbyImageRequest.TAG, "JSON exception", e);
            }
        }
    }
    
    public NearbyLayersResponse(int errorCode)
    {
        super(errorCode);
        layers = new ArrayList();
    }

}
