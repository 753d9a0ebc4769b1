/*
 * ViewRenderable whose view is a WebView showing a POI's URL. The POI's viewport decides pixel
 * size, scrollbars, zoom and whether touches are accepted. Without a viewport the page is 512 by
 * 512 and not interactive. createView runs on the UI handler and starts WebPageLoader, and
 * WebPageClient's pageLoaded flag holds back texture uploads until the page has finished.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.POI;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.events.AugmentInteractionEvent;
import com.pelvalia.util.AsyncTaskCompat;

public class WebViewRenderable extends ViewRenderable {
    
    static final String TAG;
    
    WebView webView;
    
    POI poi;
    
    private POI.Viewport viewport;
    
    boolean pageLoaded;
    
    private boolean interactionReported;
    
    private float aspectRatio;
    
    WebPageLoader pageLoader;
    
    private WebViewClient webViewClient;
    
    static {
        TAG = WebViewRenderable.class.getSimpleName ();
    }
    
    /**
     * Falls back to 512 pixels when the POI has no viewport, and getPixelHeight does the same.
     */
    public static int getPixelWidth(POI poi) {
        int pixelWidth;
        if (poi.object.viewport != null) {
            pixelWidth = poi.object.viewport.width;
        }
        else {
            pixelWidth = 512;
        }
        return pixelWidth;
    }
    
    public static int getPixelHeight(POI poi) {
        int pixelHeight;
        if (poi.object.viewport != null) {
            pixelHeight = poi.object.viewport.height;
        }
        else {
            pixelHeight = 512;
        }
        return pixelHeight;
    }
    
    public WebViewRenderable(Context context, Handler handler, POI poi, GenericShaderManager shaderManager, Renderable faceRenderable) {
        super(context, handler, getPixelWidth(poi), getPixelHeight(poi), shaderManager, faceRenderable);
        webViewClient = new WebPageClient(this);
        Log.d(WebViewRenderable.TAG, "WebkitRenderable constructor");
        this.poi = poi;
        // poi and viewport must be set before initializeView, since the posted createView reads
        // both.
        viewport = poi.object.viewport;
        // For example, a 1024 by 512 viewport gives 2.0, the value handleTouch divides pick x by.
        aspectRatio = (float)getPixelWidth(poi) / (float)getPixelHeight(poi);
        initializeView();
    }
    
    @Override
    protected View createView(Context context) {
        Log.d (WebViewRenderable.TAG, "createView");
        webView = new WebView (context);
        webView.layout (0, 0, WebViewRenderable.getPixelWidth (poi), WebViewRenderable.getPixelHeight (poi));
        webView.setLayerType (View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings ().setJavaScriptEnabled (true);
        webView.getSettings ().setDomStorageEnabled (true);
        webView.getSettings ().setGeolocationEnabled (true);
        webView.getSettings ().setGeolocationDatabasePath (context.getCacheDir ().getAbsolutePath ());
        // Scrollbars are hidden unless a viewport allows scrolling, and zoom support follows the
        // viewport's scalable flag only when a viewport exists.
        if (viewport == null || !viewport.scrollable) {
            webView.setHorizontalScrollBarEnabled (false);
            webView.setVerticalScrollBarEnabled (false);
        }
        if (viewport != null) {
            webView.getSettings ().setSupportZoom (viewport.scalable);
        }
        webView.setBackgroundColor (Color.TRANSPARENT);
        webView.setDrawingCacheEnabled (true);
        webView.setWebViewClient (webViewClient);
        webView.setWebChromeClient (new GeolocationChromeClient (this));
        pageLoader = new WebPageLoader (this);
        // Loading starts asynchronously once the view exists, and pageLoaded stays false until
        // WebPageClient reports the finished page.
        AsyncTaskCompat.execute (pageLoader, new String[] {
            poi.object.url
        });
        return webView;
    }
    
    @Override
    public void destroy() {
        // The WebView is destroyed and dropped before super.destroy releases the native object.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.destroy();
    }
    
    @Override
    protected boolean preRender() {
        if (!pageLoaded) {
            return false;
        }
        return super.preRender();
    }
    
    @Override
    public boolean isTouchSupported() {
        return viewport != null && viewport.interactive;
    }
    
    @Override
    public boolean handleTouch(MotionEvent event, PickResult pickResult) {
        Log.d(WebViewRenderable.TAG, (new StringBuilder()).append("handleTouch: ").append(pickResult.touchX).append(", ").append(pickResult.touchY).toString());
        // Only single-pointer events are forwarded, so multi-touch gestures are refused.
        if (event.getPointerCount() > 1) {
           return false;
        }
        // A copy is dispatched so the caller's event keeps its own coordinates, and each path
        // recycles the copy.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        if (motionEvent == null) {
            return false;
        }
        // Map the centred pick coordinates onto the view's pixel space
        motionEvent.setLocation((0.5F + pickResult.touchX / aspectRatio) * pixelWidth, (0.5F - pickResult.touchY) * pixelHeight);
        if (webView.dispatchTouchEvent(motionEvent)) {
            // The interaction event is posted only for the first touch the WebView accepts.
            if (!interactionReported) {
                EventBus.getInstance().post(new AugmentInteractionEvent(poi));
                interactionReported = true;
            }
            motionEvent.recycle();
            return true;
        }
        motionEvent.recycle();
        return false;
    }
}
