/*
 * Narrows the default redirect decision. The parent class still decides whether the response is a
 * redirect at all, and this class then also requires a Location header with an http or https
 * scheme.
 */
package com.pelvalia.util;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Follows redirects to http and https only. Any other Location, such as a layar:// URI, is left to
 * the caller, which gets the 3xx response itself.
 */
class AppRedirectHandler extends DefaultRedirectHandler {

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        if (!super.isRedirectRequested(response, context)) {
            return false;
        }
        Header location = response.getFirstHeader("Location");
        return location != null && location.getValue().toLowerCase().matches("https?://.*");
    }
}
