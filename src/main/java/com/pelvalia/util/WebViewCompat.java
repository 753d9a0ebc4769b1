/*
 * Calls WebView.onPause on the given view by reflection; any exception, including a missing method
 * or a null view, is printed and swallowed.
 */
package com.pelvalia.util;

import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewCompat {
   public WebViewCompat() {
   }

   public static void pauseWebView(WebView webView) {
      try {
         Method onPause = WebView.class.getMethod("onPause", new Class[0]);
         onPause.invoke(webView, new Object[0]);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
