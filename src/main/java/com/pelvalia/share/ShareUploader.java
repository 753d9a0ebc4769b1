/*
 * Uploads a share to the API as a multipart POST and turns the outcome into a ShareResult. The URL
 * path names the layer, RequestParams appends query parameters, and optional parts carry a
 * screenshot, services, location and texts. Cookies stored for the request's cookie URL are copied
 * into headers. The request goes through OAuthHttpClient to the configured API host over HTTPS.
 * Failures become result codes instead of exceptions: -10 for offline, -5 for bad JSON, -1 for an
 * HTTP error response and -2 for other I/O errors.
 */
package com.pelvalia.share;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.RequestParams;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.OAuthHttpClient;
import com.pelvalia.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUploader {
	public static final String TAG = LogUtil.getTag(ShareUploader.class);

	public static ShareResult uploadShare(String shareType,
			String services, ShareRequest request) {
		ShareResult shareResult = null;

		try {
			if (AppServices.requireInstance().isNetworkConnected()) {
				Uri.Builder builder = new Uri.Builder();
				// Only a path is built here, because the host is supplied separately through
				// HttpHost below. For example, layer "demo" gives "/api/social/share/demo/" plus
				// the appended parameters.
				builder.path("/api/social/share/" + request.layerName + "/");
				RequestParams.getInstance().appendParams(builder);
				String url = builder.build().toString();

				MultipartEntity httpEntity = new MultipartEntity();
				// The texts a user or a layer writes go out in UTF-8; a part's default is US-ASCII.
				Charset utf8 = Charset.forName("UTF-8");

				if (!TextUtils.isEmpty(request.imagePath)) {
					File file = new File(request.imagePath);
					// A missing file is skipped without error, so the share goes out without a
					// screenshot.
					if (file.exists()) {
						FileBody fileBody = new FileBody(file, "image/jpeg");
						httpEntity.addPart("screenshot", fileBody);
					}
				}
				// The services, share_type, coordinate, icon and link parts are built without a
				// charset argument, unlike the user-written texts.
				if (!TextUtils.isEmpty(services))
					httpEntity.addPart("services", new StringBody(services));
				HttpPost post = new HttpPost(url);

				httpEntity.addPart("share_type", new StringBody(shareType));
				if (request.message != null) {
					httpEntity.addPart("message", new StringBody(request.message, utf8));
				}

				if (request.location != null) {
					// Coordinates are narrowed to float before formatting, so they are sent at
					// float precision, about seven significant digits.
					String latStr = String.valueOf((float) request.location
							.getLatitude());
					String lonStr = String.valueOf((float) request.location
							.getLongitude());

					httpEntity.addPart("lat", new StringBody(latStr));
					httpEntity.addPart("lon", new StringBody(lonStr));
				}

				if (request.locationName != null) {
					httpEntity.addPart("location_name", new StringBody(
							request.locationName, utf8));
				}

				if (request.title != null) {
					httpEntity.addPart("title", new StringBody(request.title, utf8));
				}

				if (request.description != null) {
					httpEntity.addPart("description",
							new StringBody(request.description, utf8));
				}

				if (request.icon != null) {
					httpEntity.addPart("icon", new StringBody(request.icon));
				}

				if (request.link != null) {
					httpEntity.addPart("link", new StringBody(request.link));
				}

				post.setEntity(httpEntity);

				// Cookies are sent twice, as X-Layar-Dev-Cookies and as a normal Cookie header.
				// Nothing is added when no cookies are stored for that URL.
				if (request.cookieUrl != null) {
					String cookies = CookieHelper.getInstance().getCookie(
							request.cookieUrl);
					if (cookies != null && !cookies.isEmpty()) {
						post.setHeader("X-Layar-Dev-Cookies", cookies);
						post.addHeader("Cookie", cookies);
					}
				}

				// The host comes from PlayerConfig, while the port (443) and the scheme are fixed.
				HttpHost hostPort = new HttpHost(PlayerConfig
						.getInstance().getApiHost(), 443, "https");
				HttpResponse response = OAuthHttpClient.executeOAuth(
						hostPort, post);

				String jsonResults = OAuthHttpClient.readResponse(
						url, response);
				// Any JSON body becomes a ShareResult. A body that is not valid JSON lands in the
				// -5 branch.
				shareResult = ShareResult.fromJson(new JSONObject(jsonResults));
			} else {
				// With no network connection, no request is made and the result carries -10.
				shareResult = new ShareResult(-10);
			}
		} catch (JSONException e) {
			shareResult = new ShareResult(-5);
		} catch (HttpResponseException e) {
			// HttpResponseException extends IOException, so Java requires this catch to stay above
			// the IOException one.
			shareResult = new ShareResult(-1);
		} catch (IOException e) {
			shareResult = new ShareResult(-2);
		}

		// Every caught path assigns a new result, so a normal return is never null. Exceptions
		// other than the three caught here propagate to the caller.
		return shareResult;
	}
}
