/*
 * Uploads a scene image as a multipart POST to the visual relevance endpoint and turns the JSON
 * reply into a NearbyLayersResponse. The optional location becomes lat and lon query parameters,
 * and the upload entity reports progress to the given listener as the body is written. After the
 * call the branding header sets the shared PlayerConfig SDK mode, then the body is parsed. I/O
 * failures map to -2 and unparsable bodies to -3.
 */
package com.pelvalia.net;

import android.location.Location;
import android.text.TextUtils;

import com.pelvalia.data.ProgressListener;
import com.pelvalia.data.ProgressMultipartEntity;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.OAuthHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a list of layers relevant to a given image, optionally near a
 * location.
 */
public class NearbyImageRequest extends ApiRequest
{

    static final String TAG = NearbyImageRequest.class.getSimpleName();
    
    private ProgressListener progressListener;
    private Location location;
    private String imagePath;
    
    /**
     * Constructor of the NearbyImageRequest
     * 
     * @param imagePath The path of file that holds the scene
     * @param location The location sent along with the request, may be null
     * @param progressListener The progress listener
     */
    public NearbyImageRequest(String imagePath, Location location, ProgressListener progressListener)
    {
        this.imagePath = imagePath;
        this.location = location;
        this.progressListener = progressListener;
    }
    
    protected NearbyLayersResponse fetchRelevant()
    {
        try
        {
            Map params = new HashMap();
            
            /**
             * Parameters
             * 
             * @lat latitude
             * @lon longitude
             */
            if (location != null) {
                // Coordinates are narrowed to float before formatting, so only about seven
                // significant digits of the double value are sent.
                params.put("lat", String.valueOf((float)location.getLatitude()));
                params.put("lon", String.valueOf((float)location.getLongitude()));
            }
           
            // These request params enter the query string before the shared provider params; the
            // image itself travels in the body, not the URL.
            String url = buildUrl("/api/layer/list/relevant/visual/all/", params);
            
            MultipartEntity entity = new ProgressMultipartEntity(progressListener);
            
            // When the path is empty or no file exists there, the POST is still sent, just without
            // an image part.
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists())
			{
				// The part is labelled image/jpeg whatever the file's real format.
				entity.addPart("image", new FileBody(new File(imagePath), "image/jpeg"));
			}
            
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            
            HttpHost playerHost = new HttpHost(PlayerConfig.getInstance().getApiHost());
            HttpResponse httpResp = OAuthHttpClient.executeOAuth(playerHost, httpPost);
            // The body is read before the headers are inspected; an IOException from the call or
            // from the read gives -2.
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
            
            return new NearbyLayersResponse(json);
        }
        catch (IOException e)
        {
            return new NearbyLayersResponse(-2);
        }
        catch (JSONException e)
        {
            return new NearbyLayersResponse(-3);
        }
    }
    
    @Override
    protected LayarResponse createResponse()
    {
        return fetchRelevant();
    }
    
}
