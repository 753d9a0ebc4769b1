/*
 * Web client for the renderable's WebView: it intercepts link navigation and reports when a page
 * has finished loading.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvalia.player.EventBus;
import com.pelvalia.util.DeviceQuirks;

class WebPageClient extends WebViewClient {
    
    final WebViewRenderable webViewRenderable;
    
    WebPageClient(WebViewRenderable webViewRenderable) {
        super();
        this.webViewRenderable = webViewRenderable;
    }
    
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link is turned into a PoiEntry event for the POI and URL, and returning true stops
        // the WebView from navigating by itself.
        EventBus.getInstance().post(new PoiEntry(webViewRenderable.poi, url));
        return true;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        // This flag unlocks WebViewRenderable.preRender, which uploads nothing until a page has
        // loaded.
        webViewRenderable.pageLoaded = true;
        CookieSyncManager.getInstance().sync();
        if (DeviceQuirks.preHoneycomb) {
            view.getContext().sendBroadcast(new Intent("com.pelvalia.redraw_ui"));
        }
    }
}
