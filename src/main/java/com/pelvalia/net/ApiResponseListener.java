/*
 * Single-method callback, so callers can supply it as an anonymous class.
 */
package com.pelvalia.net;

/**
 * Receives the responses of an asynchronous ApiRequest on the UI thread: one per page for paged
 * requests.
 */
public interface ApiResponseListener {

    void onResponse(LayarResponse response);
}
