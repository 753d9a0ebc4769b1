/*
 * Wraps the server's answer to a share upload as a LayarResponse, built either from the JSON body
 * or from a bare local result code.
 */
package com.pelvalia.share;

import com.pelvalia.net.LayarResponse;

import org.json.JSONObject;

public class ShareResult extends LayarResponse {

    public static ShareResult fromJson(JSONObject jsonObject) {
        return new ShareResult(jsonObject);
    }

    public ShareResult(int resultCode) {
        super(resultCode);
    }

    public ShareResult(JSONObject jsonObject) {
        super(jsonObject);
    }
}
