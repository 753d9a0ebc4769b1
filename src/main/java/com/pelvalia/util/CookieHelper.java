/*
 * Wraps the platform CookieManager so web requests can read cookies for a URL: initCookies sets up
 * the sync manager, drops session and expired cookies and turns cookie acceptance on, and
 * getCookie then reads cookies through the singleton.
 */
package com.pelvalia.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {
   private static final CookieHelper INSTANCE = new CookieHelper();

   private CookieHelper() {
   }

   public static void initCookies(Context context) {
      CookieSyncManager.createInstance(context);
      CookieManager.getInstance().removeSessionCookie();
      CookieManager.getInstance().removeExpiredCookie();
      CookieManager.getInstance().setAcceptCookie(true);
   }

   public static CookieHelper getInstance() {
      return INSTANCE;
   }

   public String getCookie(String requestUrl) {
      CookieManager.getInstance().removeExpiredCookie();
      // Expired cookies are pruned first, so they never show up in the returned header string.
      return CookieManager.getInstance().getCookie(requestUrl);
   }
}
