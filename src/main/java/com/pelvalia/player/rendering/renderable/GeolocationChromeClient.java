/*
 * Routes a page's geolocation permission request from the WebView to GeolocationPrompt. It passes
 * along the renderable's context, the requesting origin and the WebView callback that receives the
 * answer.
 */
package com.pelvalia.player.rendering.renderable;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.pelvalia.util.GeolocationPrompt;

class GeolocationChromeClient extends WebChromeClient {
    
    final WebViewRenderable webViewRenderable;
    
    GeolocationChromeClient(WebViewRenderable webViewRenderable) {
        super();
        this.webViewRenderable = webViewRenderable;
    }
    
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        GeolocationPrompt.show(webViewRenderable.context, origin, callback);
    }
}
