/*
 * Fetches a web page with jsoup on a background thread and hands the rewritten HTML to the owning
 * WebViewRenderable's WebView on the UI thread. doInBackground passes the URL array to fetchPage.
 * fetchPage sends the WebView's stored cookies and the player's default headers, writes the
 * response cookies back into the CookieManager and forces a device-dpi viewport. onPostExecute
 * then calls showPage, which loads the HTML with the page's base URI so relative links resolve.
 * url and baseUri are written by fetchPage and read by showPage, so the fetch must run first.
 */
package com.pelvalia.player.rendering.renderable;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pelvalia.player.PlayerConfig;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class WebPageLoader
	extends AsyncTask
{

	final WebViewRenderable panel;
	private String url;
	private String baseUri;
	
	WebPageLoader(WebViewRenderable webViewRenderable) {
		panel = webViewRenderable;
	}



	protected String fetchPage(String... urls) {
		try {
			url = urls[0];
			Connection conn = Jsoup.connect(url);
			CookieManager cookieManager = CookieManager.getInstance();
			String cookies = cookieManager.getCookie(url);
			if (cookies != null && !"".equals(cookies)) {
				// The cookie string has the form 'a=1; b=2'. Each pair is split on '=', and only
				// pairs that give exactly two parts are forwarded, so 'a=1' is sent but a value
				// that itself contains '=' is dropped.
				String[] cookieParts = cookies.split("; ");
				for (String cookie : cookieParts) {
					String[] parts = cookie.split("=");
					if (parts.length == 2) {
						conn.cookie(parts[0], parts[1]);
					}
				}
			}
			Map<String, String> defaultHeaders = PlayerConfig.getInstance().getDefaultHeaders();
			for (String key : defaultHeaders.keySet()) {
				conn.header(key, defaultHeaders.get(key));
			}
			Document webPage = conn.get();
			baseUri = webPage.baseUri();
			Map<String, String> cookies2 = conn.response().cookies();
			if (cookies2 != null && cookies2.size() > 0) {
				for (Map.Entry<String, String> entry : cookies2.entrySet()) {
					cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
				}
				CookieSyncManager.getInstance().sync();
			}
			
			// Make the page render at the device's pixel density
			Element head = webPage.head();
			if (head != null) {
				Element metaElem = null;
				Elements viewport = head.getElementsByAttributeValue("name", "viewport");
				// When several matching elements exist, the last meta tag found wins.
				for (int i = 0; i < viewport.size(); ++i) {
					if ("meta".equals(viewport.get(i).tagName())) {
						metaElem = viewport.get(i);
					}
				}
				if (metaElem != null) {
					String currentContent = metaElem.attr("content");
					if (currentContent != null && !currentContent.contains("target-densitydpi")) {
						metaElem.attr("content", currentContent + ", target-densitydpi=device-dpi");
					}
				} else {
					head.prepend("<meta name='viewport' content='target-densitydpi=device-dpi' />");
				}
			}
		
			return webPage.html();
		} catch (IllegalArgumentException e) {
			Log.e(WebViewRenderable.TAG, "Failed to load data", e);
		} catch (IOException e) {
			Log.e(WebViewRenderable.TAG, "Failed to load data", e);
		}
		return null;
	}

	protected void showPage(String page) {
		if (page != null){
			if (panel.webView != null) {
				panel.webView.loadDataWithBaseURL(baseUri, page, "text/html", "utf-8", url);
			}
		}
		// pageLoader is cleared even when no page was loaded.
		panel.pageLoader = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		String page = (String) result;
		showPage(page);
	}

	@Override
	protected Object doInBackground(Object... args) {
		return fetchPage((String[])args);
	}

}
