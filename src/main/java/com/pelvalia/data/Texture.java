/*
 * Parses a texture's url, content type, wrap flags and loop flag from JSON, returning null for a
 * null object so an absent optional child passes straight through; equality uses only content type
 * and url.
 */
package com.pelvalia.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Texture {
    public String contentType;
    public boolean loopPlayback = true;
    public String url;
    public boolean repeatS;
    public boolean repeatT;

    public static Texture fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Texture texture = new Texture();
        // url and contentType are required and throw JSONException when missing, unlike the
        // defaulted flags below.
        texture.url = json.getString("url");
        texture.contentType = json.getString("contentType");
        texture.repeatS = json.optBoolean("repeatS", false);
        texture.repeatT = json.optBoolean("repeatT", false);
        texture.loopPlayback = json.optBoolean("loopPlayback", true);
        return texture;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Texture) {
            Texture t = (Texture) obj;
            return contentType.equals(t.contentType) && url.equals(t.url);
        }
        return false;
    }
}
