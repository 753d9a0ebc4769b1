/*
 * Fetches one layer's details with an OAuth-signed GET to the configured API host and wraps the
 * reply as a LayerDetailResponse. Connectivity is checked first, and error -10 is returned without
 * any network call when offline. Every received reply updates the shared PlayerConfig SDK mode
 * from its branding header, whatever its status. The request runs through ApiRequest.execute() or
 * executeAsync(), which call createResponse() and then notify the registered params providers.
 */
package com.pelvalia.net;

import android.util.Log;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.OAuthHttpClient;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the details for a particular layer.
 */
public class LayerDetailRequest extends ApiRequest
{

    static final String TAG = LayerDetailRequest.class.getSimpleName();
    
    private String layerId;
    
    public LayerDetailRequest(String layerId)
    {
        this.layerId = layerId;
    }
    
    protected LayerDetailResponse fetchDetail()
    {
        if (!AppServices.requireInstance().isNetworkConnected())
        {
            return new LayerDetailResponse(-10);
        }
        
        // The id is placed between slashes, e.g. id abc gives /api/layer/detail/abc/; buildUrl
        // then appends provider params, phoneId, version, country codes and language.
        String url = buildUrl("/api/layer/detail/" + layerId + '/');
        
        HttpGet httpGet = new HttpGet(url);
    
        try
        {
            // buildUrl yields only a path and query, so the host has to be supplied separately
            // here.
            HttpHost playerHost = new HttpHost(PlayerConfig.getInstance().getApiHost());
            HttpResponse httpResp = OAuthHttpClient.executeOAuth(playerHost, httpGet);
            
            //PlayerConfig Branding info
            Header[] headers = httpResp.getHeaders("LayarPlayer-Branding");
            
            // Only the first branding header is checked: SDK mode is switched off for the exact
            // value no-watermark and switched on in every other case, including when the header is
            // absent.
            if (headers.length > 0 && "no-watermark".equals(headers[0].getValue()))
            {
                PlayerConfig.getInstance().setSdkMode(false);
            }
            else
            {
                PlayerConfig.getInstance().setSdkMode(true);
            }
            
            // Only HTTP 200 bodies are parsed. Other statuses give -1 (their bodies are consumed
            // unread, which frees the pooled connection), I/O failures -2 and unparsable JSON -3.
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                String jsonStr = OAuthHttpClient.readResponse(url, httpResp);
                JSONObject json = new JSONObject(jsonStr);
                return new LayerDetailResponse(json);
            }
            else
            {
                Log.d(TAG, "Failed to get layer details: " + httpResp.getStatusLine().getStatusCode());
                EntityUtils.consume(httpResp.getEntity());
                return new LayerDetailResponse(-1);
            }
        }
        catch (IOException e)
        {
            Log.d(TAG, "Failed to get layer details: ", e);
            return new LayerDetailResponse(-2);
        }
        catch (JSONException e)
        {
            Log.d(TAG, "Failed to get layer details: ", e);
            return new LayerDetailResponse(-3);
        }
    }
    
    @Override
    protected LayarResponse createResponse()
    {
        return fetchDetail();
    }
    
}
