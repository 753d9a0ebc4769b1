/*
 * Adds the parsed layer to the common response fields; the layer is built only for a successful
 * reply, so getLayer() returns null on any error.
 */
package com.pelvalia.net;

import android.util.Log;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.layer.LayerBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerDetailResponse extends LayarResponse
{
    
    private Layer20 layer;

    public LayerDetailResponse(JSONObject json)
    {
        super(json);

        if (isSuccess())
        {
            try
            {
                LayerBuilder lb = new LayerBuilder(json.getJSONObject("layer"));
                layer = lb.build();
            }
            catch (JSONException e)
            {
                Log.d(LayerDetailRequest.TAG, "Failed to parse response: ", e);
                // A missing or malformed layer object turns an otherwise successful reply into -3,
                // so isSuccess() then returns false.
                errorCode = -3;
            }
        }
    }
    
    public LayerDetailResponse(int errorCode)
    {
        super(errorCode);
    }
    
    public Layer20 getLayer()
    {
        return layer;
    }

}
