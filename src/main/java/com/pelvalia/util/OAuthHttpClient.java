/*
 * Sends HTTP requests through one shared, pooled Apache HttpClient built in the static
 * initializer, adding the default headers from PlayerConfig, a session-id header, optional gzip
 * and a process-wide Referer. executeOAuth signs the request with OAuthSigner and turns off
 * redirects, while executeGet sends the request as given. Callers then pass the response to
 * readResponse for a text body or to getContentStream for a raw stream, and both unwrap gzip when
 * the server says so. setReferer changes the Referer used by all later requests.
 */
package com.pelvalia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.player.PlayerConfig;

public class OAuthHttpClient {
    private static final String logTag = LogUtil.getTag(OAuthHttpClient.class);
    private static final Header acceptEncodingHeader;
    /**
     * Shared by every request on every thread; replaced or cleared only through setReferer.
     */
    private static Header refererHeader;

    /**
     * A single client whose ThreadSafeClientConnManager pools up to 12 connections per route and
     * 20 in total, so concurrent callers share it; a connection stays taken until its response
     * body is read or consumed.
     */
    private static final DefaultHttpClient httpClient;
    static {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // The user agent is read once, at class initialization, so later changes in PlayerConfig
        // do not reach this client.
        HttpProtocolParams.setUserAgent(params, PlayerConfig.getInstance().getUserAgent());

        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        // Both the connect and the read timeouts are 20 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpClientParams.setRedirecting(params, true);

        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(12));
        ConnManagerParams.setMaxTotalConnections(params, 20);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, params);
        // By default redirects are followed through AppRedirectHandler, including loops between
        // the same URLs; executeOAuth switches this off per request.
        httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
        httpClient.setRedirectHandler(new AppRedirectHandler());

        acceptEncodingHeader = new BasicHeader("Accept-Encoding", "gzip");
    }

    private OAuthHttpClient() {
    }

    public static HttpResponse executeOAuth(HttpHost targetHost, HttpUriRequest req)
            throws IOException {
        Map<String, String> headers = PlayerConfig.getInstance().getDefaultHeaders();
        for (String key : headers.keySet()) {
            req.addHeader(key, headers.get(key));
        }
        req.addHeader(new BasicHeader("X-Layar-Session-Id", LocalyticsHelper.getSessionId()));
        req.addHeader(acceptEncodingHeader);
        if (refererHeader != null) {
            req.addHeader(refererHeader);
        }

        final String oauthKey = PlayerConfig.getInstance().getOauthKey();
        final String oauthSecret = PlayerConfig.getInstance().getOauthSecret();

        // Missing credentials throw before anything is sent.
        if (oauthKey == null || oauthSecret == null) {
            throw new IllegalStateException("OAuth key and secret was not set!");
        }

        // signRequest returns a new request, so the reassignment is needed before the redirect
        // setting is applied to it. The headers added above are copied onto it, and because its
        // URI carries only path and query, execute is given targetHost.
        req = OAuthSigner.signRequest(targetHost, req, oauthKey, oauthSecret);
        // A redirect is not followed: the caller gets the 302 itself and reads its Location.
        HttpClientParams.setRedirecting(req.getParams(), false);
        Stopwatch sw = startTimer("D: " + req.getURI().toString());
        HttpResponse resp = httpClient.execute(targetHost, req);
        stopTimer(sw);
        logRequest(targetHost.toString() + req.getURI());
        return resp;
    }

    /**
     * Sends the request unsigned to its own absolute URI; Accept-Encoding: gzip is only added when
     * asked for, and redirects follow the client default.
     */
    public static HttpResponse executeGet(HttpGet req, boolean supportGzip) throws IOException {
        Map<String, String> headers = PlayerConfig.getInstance().getDefaultHeaders();
        for (String key : headers.keySet()) {
            req.addHeader(key, headers.get(key));
        }
        req.addHeader(new BasicHeader("X-Layar-Session-Id", LocalyticsHelper.getSessionId()));
        if (supportGzip) {
            req.addHeader(acceptEncodingHeader);
        }
        if (refererHeader != null) {
            req.addHeader(refererHeader);
        }
        Stopwatch sw = startTimer("D: " + req.getURI().toString());
        HttpResponse resp = httpClient.execute(req);
        stopTimer(sw);
        logRequest(req.getURI().toString());
        return resp;
    }

    /**
     * 200 and 302 bodies are read as text, 401 becomes an error JSON, and any other status throws
     * HttpResponseException; their bodies are consumed unread, which frees the pooled connection.
     * readLine drops line breaks, so "a\nb" comes back as "ab".
     */
    public static String readResponse(String url, HttpResponse response) throws IOException {
        try {
            HttpEntity entity = response.getEntity();
            final int statusCode = response.getStatusLine().getStatusCode();
            final String responseBody;
            // A 302 body is read the same way as a 200 body.
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                Stopwatch sw = startTimer("R: " + url);

                InputStream input = entity.getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // Only a Content-Encoding of gzip, in any letter case, triggers unwrapping; any
                // other encoding is read as is.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    input = new GZIPInputStream(input);
                }

                // InputStreamReader without a charset decodes with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input), 8192);
                String line;
                StringBuilder stringBuffer = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                // Closing the reader closes the entity stream too, which hands the connection back
                // to the pool.
                reader.close();
                stopTimer(sw);
                responseBody = stringBuffer.toString();
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                EntityUtils.consume(entity);
                // A 401 is not thrown: callers get an error JSON string from LayarResponse in
                // place of a body.
                responseBody = LayarResponse.errorJson(30);
            } else {
                EntityUtils.consume(entity);
                throw new HttpResponseException(statusCode, response.getStatusLine()
                        .getReasonPhrase());
            }

            return responseBody;
        } catch (Throwable e) {
            // Every throwable is passed on unchanged and unwrapped through sneakyThrow; the throw
            // keyword only satisfies the compiler, since sneakyThrow never returns.
            throw OAuthHttpClient.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The caller must close the returned stream so the connection goes back to the pool; a
     * GZIPInputStream reads the gzip header when it is built, so a bad gzip body fails here.
     */
    public static InputStream getContentStream(HttpResponse response) throws IOException {
        try {
            InputStream input = response.getEntity().getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                input = new GZIPInputStream(input);
            }
            return input;
        } catch (Throwable e) {
            throw OAuthHttpClient.<RuntimeException>sneakyThrow(e);
        }
    }

    private static void logRequest(String url) {
    }

    private static Stopwatch startTimer(String msg) {
        return null;
    }

    private static void stopTimer(Stopwatch stopwatch) {
        if (stopwatch != null) {
            stopwatch.stop();
        }
    }

    /**
     * A null or empty value clears the header, and the change applies to every later request from
     * any thread.
     */
    public static void setReferer(String referer) {
        if (referer == null || referer.equals("")) {
            refererHeader = null;
            return;
        }

        refererHeader = new BasicHeader("Referer", referer);
    }

    /**
     * Rethrows the given throwable unchanged without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as is, whether checked or
        // not.
        throw (T) thrown;
    }
}
