/*
 * One provider both supplies the parameters for requests and observes their responses.
 */
package com.pelvalia.net;

import java.util.Map;

/**
 * Adds query parameters to every API request and sees every response.
 */
public interface ParamsProvider {

    Map getParams();

    void onResponse(LayarResponse response);
}
