/*
 * Builds the query for one page of a layer's POIs from the caller's map, the device location, the
 * layer's filter settings, slider radius and reference images, then sends an OAuth-signed GET and
 * wraps the reply as a PoisResponse. The map passed to the constructor is filled in place, and
 * values already in it win over the filters' own values, which are rewritten to match.
 * PagedApiRequest adds the pageKey to this same map inside buildUrl, so each nextPage() call
 * reruns fetchPois on the map as the previous page left it. Both I/O and JSON failures return -3.
 */
package com.pelvalia.net;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.data.Filter;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.OAuthHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a list of POIs for a layer.
 */
public class PoisRequest extends PagedApiRequest
{
	private static final String TAG = PoisRequest.class.getSimpleName();

	private Layer20 layer;
	/**
	 * This empty map is replaced by the caller's map in the constructor, and every fetch then
	 * writes into that map.
	 */
	@SuppressWarnings("rawtypes")
	private Map params = new HashMap();
    private Location location;

    public PoisRequest(Layer20 layer, Map map, Location location)
    {
        this.layer = layer;
        this.params = map;
        this.location = location;
    }

    protected PoisResponse fetchPois()
    {
        if (!params.containsKey("action"))
        {
            // refresh is the default action; the chosen value is read back and stored on the
            // PoisResponse.
            params.put("action", "refresh");
        }

        String action = (String) params.get("action");

        if (location != null)
        {
            // Full double precision is sent here; altitude is rounded to whole metres, e.g. 12.6
            // becomes 13.
            params.put("lat", Double.toString(location.getLatitude()));
            params.put("lon", Double.toString(location.getLongitude()));

            if (location.hasAltitude()) {
                params.put("alt", Long.toString(Math.round(location.getAltitude())));
            }
        }
        else { 
        	// Without a location the server still receives lat and lon, both 0.0.
        	params.put("lat","0.0");
        	params.put("lon","0.0");
        }

        // Count SEARCHBOX and CUSTOM_SLIDER filters in layer order so that each one gets its own
        // parameter key.
        int searchcount = 0;
        int slidercount = 0;

        //To add the selected filters
        for (Filter filter: layer.getFilters()) {

            //Skip the built-in geo, radius and keyword filters
            if (filter == Filter.GEO
                    || filter == Filter.RADIUS || filter == Filter.KEYWORD){
                continue;
            }

            try {

                JSONObject jsonObject = filter.params;

                String typestr =    jsonObject.getString("type");

                if (typestr.startsWith("SEARCHBOX")) {

                    // The counter rises even for a box without a value, so keys follow position:
                    // the first box uses SEARCHBOX, the second SEARCHBOX_2, the third SEARCHBOX_3.
                    searchcount++;
                    if (jsonObject.has("value")) {

                        //Store the filter's value unless a value is already set, else use the set one
                        String searchValue = "SEARCHBOX";
                        if(searchcount > 1){
                            searchValue += "_"+searchcount;
                        }

                        if (!params.containsKey(searchValue)){

                            params.put(searchValue,jsonObject.getString("value"));
                        }
                        else {

                            jsonObject.putOpt("value", params.get(searchValue));
                        }
                    }

                }
                else if (typestr.startsWith("RADIOLIST")) {

                    // RADIOLIST filters are keyed by their full type string; a value already in
                    // params takes precedence and is copied into the filter's selectedvalue, so
                    // the filter JSON matches what is sent.
                    if (jsonObject.has("selectedvalue") && !params.containsKey(typestr)) {

                        params.put(typestr,jsonObject.getString("selectedvalue"));
                    }
                    else if(params.containsKey(typestr)) {

                        jsonObject.putOpt("selectedvalue", params.get(typestr));
                    }
                }
                else if (typestr.startsWith("CUSTOM_SLIDER")) {

                    slidercount++;

                    //Store the filter's value unless a value is already set, else use the set one
                    String sliderValue = "CUSTOM_SLIDER";
                    if(slidercount > 1){
                        sliderValue += "_"+slidercount;
                    }

                    if (!params.containsKey(sliderValue)){

                        // A slider without a value makes getString throw; the exception is logged
                        // below and the loop moves on with this key unset.
                        params.put(sliderValue,jsonObject.getString("value"));
                    }
                    else {

                        jsonObject.putOpt("value", params.get(sliderValue));
                    }
                }
                else if (typestr.startsWith("CHECKBOXLIST")){

                    JSONArray jsonArray = jsonObject.optJSONArray("selectedvalues");

                    if (jsonArray != null && !params.containsKey(typestr)){

                        // Selected values are joined with commas, e.g. [1, 4, 7] becomes 1,4,7; an
                        // empty array gives an empty string.
                        String intString="";
                        int checkBoxItems = jsonArray.length();

                        for (int i = 0; i < checkBoxItems; i++) {
                            if (intString.length() == 0) {
                                intString += jsonArray.getString(i);
                            } else {
                                intString += "," + jsonArray.getString(i);
                            }
                        }
                        params.put(typestr, intString);
                    }
                    else if(params.containsKey(typestr)){

                        // In the other direction a stored comma list is split back into a JSON
                        // array on the filter; an empty stored string leaves the filter as it was.
                        String selectedvalues = (String) params.get(typestr);
                        if(!TextUtils.isEmpty(selectedvalues)) {
                            String selectedArray[] = selectedvalues.split(",");

                            if (selectedArray != null && selectedArray.length > 0){

                                JSONArray jsonselectedArray = new JSONArray();

                                for (String item : selectedArray) {
                                    jsonselectedArray.put(item);
                                }
                                jsonObject.put("selectedvalues",jsonselectedArray);
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {

                // A JSONException in one filter is logged and the remaining filters are still
                // processed.
                Log.e(TAG,"Exception parsing filters",e);
            }
        }

        // A radius string already in params updates the layer's slider value; otherwise the
        // layer's value is sent only while the slider is not initialised, and afterwards no radius
        // is added.
        if (params.containsKey("radius")){
            layer.sliderValue = Integer.valueOf((String) params.get("radius"));
        }
        else if(!layer.sliderInitialized){
            params.put("radius", ""+layer.sliderValue);
        }

        //To add the reference images
        ReferenceImage[] referenceImages = layer.getReferenceImages();

        if(referenceImages.length > 0){

            // Reference image keys are joined with commas, e.g. keys a, b and c give a,b,c; with
            // no images the parameter is omitted.
            StringBuilder mSb = new StringBuilder(referenceImages[0].key);

            for (int i = 1; i < referenceImages.length; i++) {

                mSb.append("," + referenceImages[i].key);
            }
            params.put("recognizedReferenceImage",mSb.toString());
        }

        // The layer name forms the path segment; the overriding buildUrl adds the current pageKey
        // to params before the query is built.
        String url = buildUrl("/api/layer/pois/" + layer.getName() + '/', params);

        try
        {
            HttpGet httpGet = new HttpGet(url);

            if(layer.getAuthUrl() != null) {

                // Cookies are sent only for layers with an auth URL; the stored cookie for the
                // layer's POI domain goes out both as X-Layar-Dev-Cookies and as the plain Cookie
                // header.
                String cookie = CookieHelper.getInstance().getCookie(layer.getPoiDomainUrl());
                if (cookie != null && cookie.length() > 0) {
                    httpGet.setHeader("X-Layar-Dev-Cookies", cookie);
                    httpGet.addHeader("Cookie", cookie);
                }
            }

            HttpHost playerHost = new HttpHost(PlayerConfig.getInstance().getApiHost());
            HttpResponse httpResp = OAuthHttpClient.executeOAuth(playerHost, httpGet);
            String jsonStr = OAuthHttpClient.readResponse(url, httpResp);

            //PlayerConfig Branding info
            Header[] headers = httpResp.getHeaders("LayarPlayer-Branding");

            if (headers.length > 0 && "no-watermark".equals(headers[0].getValue()))
            {
                PlayerConfig.getInstance().setSdkMode(false);
            }
            else
            {
                PlayerConfig.getInstance().setSdkMode(true);
            }


            JSONObject json = new JSONObject(jsonStr);
            return new PoisResponse(layer, json, action);
        }
        catch (IOException noNetwork)
        {

            // Network failures are reported with the same code -3 as parse failures.
            return new PoisResponse(-3);
        }
        catch (JSONException noJson)
        {
            Log.e(TAG, "Failed to parse JSON:", noJson);

            return new PoisResponse(-3);
        }

    }

    @Override
    protected LayarResponse createResponse()
    {
        return fetchPois();
    }
}
