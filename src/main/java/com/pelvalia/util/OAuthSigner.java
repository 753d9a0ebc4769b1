package com.pelvalia.util;

import android.net.Uri;
import android.util.Base64;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Utility for signing HTTP requests with OAuth HMAC-SHA1; the signature is put into the
 * query string.
 */
public class OAuthSigner {

    private static final String tag = OAuthSigner.class.getSimpleName();

    /**
     * The signature covers the OAuth params plus the URL's own query. The returned request is a
     * new object, not req.
     */
    public static HttpUriRequest signRequest(final HttpHost targetHost, final HttpUriRequest req,
            final String oauthKey, final String oauthSecret) {
        // Build OAuth header parameters.
        Map<String, String> params = buildOAuthParams(oauthKey);
        // Collect parameters from the URL (if any).
        collectQueryParams(req, params);
        String parameterString = buildParameterString(params);
        String signatureBaseString = buildSignatureBaseString(targetHost, req, parameterString);
        String signature = hmacSha1(signatureBaseString, oauthSecret);
        // Create a request that contains the URL with signature as a query
        // parameter.
        return buildSignedRequest(req, params, signature);
    }

    /**
     * Adds the signature and other OAuth params back to the query string.
     */
    private static HttpUriRequest buildSignedRequest(final HttpUriRequest req,
            final Map<String, String> params, final String signature) {
        Uri.Builder builder = new Uri.Builder();
        // Only the path is set, so the URI is relative and the caller supplies the host.
        builder.path(req.getURI().getPath());

        for (String key : params.keySet()) {
            // Decoded here because appendQueryParameter encodes them again.
            String decodedKey = Uri.decode(key);
            String decodedValue = Uri.decode(params.get(key));
            builder.appendQueryParameter(decodedKey, decodedValue);
        }
        final Header[] headers = req.getAllHeaders();
        builder.appendQueryParameter("oauth_signature", signature);

        if (req.getMethod().equals("GET")) {
            HttpGet getReq = new HttpGet(builder.build().toString());
            if (headers != null && headers.length > 0)
                getReq.setHeaders(headers);
            return getReq;
        } else if (req.getMethod().equals("POST")) {
            HttpPost post = new HttpPost(builder.build().toString());
            // A POST requires req to be an HttpPost. Its entity is reused, not copied.
            post.setEntity(((HttpPost) req).getEntity());
            if (headers != null && headers.length > 0)
                post.setHeaders(headers);
            return post;
        } else {
            throw new UnsupportedOperationException("We only support GET and POST, this request is a "
                    + req.getMethod());
        }
    }

    private static String hmacSha1(String data, String keyString) {
        String encrypted = null;
        try {
            // The key is the encoded secret plus "&" with nothing after it. Returns null if any
            // step throws.
            String combinedSecret = Uri.encode(keyString) + "&";
            SecretKeySpec signingKey = new SecretKeySpec(combinedSecret.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the HMAC.
            byte[] rawHmac = mac.doFinal(data.getBytes());
            // NO_WRAP keeps the Base64 on one line, since it goes into a query parameter.
            encrypted = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            // intentionally swallow errors
        }
        return encrypted;
    }

    /**
     * Builds the signature base string for the given request.
     */
    private static String buildSignatureBaseString(final HttpHost targetHost,
            final HttpUriRequest req, String paramString) {
        StringBuilder buffer = new StringBuilder();
        // The signature base string is the request method, "&", the request URL,
        // "&" and the parameter string.
        buffer.append(req.getMethod() + "&");
        // For a GET to host h with path /p this gives "GET&http%3A%2F%2Fh%2Fp&" (https%3A for an
        // https host), followed by the encoded parameter string.
        String baseUrl = targetHost.getSchemeName() + "://" + targetHost.getHostName() + Uri.decode(req.getURI().getPath());
        buffer.append(Uri.encode(baseUrl));
        buffer.append("&");
        buffer.append(Uri.encode(paramString));
        return buffer.toString();
    }

    private static String buildParameterString(final Map<String, String> params) {
        // The parameter string is the list of request parameters, as name=value pairs
        // joined by &.
        StringBuilder buffer = new StringBuilder();
        for (String key : params.keySet()) {
            buffer.append(key + "=" + params.get(key) + "&");
        }
        // Drops the trailing "&". The map always holds the five OAuth entries, so it is never
        // empty. {a=1, b=2} gives "a=1&b=2".
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * Adds any parameters from the given request's URL into the given parameters map.
     */
    private static void collectQueryParams(final HttpUriRequest req, Map<String, String> params) {
        URI uri = req.getURI();
        if (uri.getRawQuery() != null) {
            String[] entries = uri.getRawQuery().split("&");
            for (String entry : entries) {
                // Limit 2 keeps "=" inside values, and a bare "flag" maps to "". The raw query
                // keeps percent-encoding as sent.
                String[] nv = entry.split("=", 2);
                if (nv.length == 2) {
                    // A query name equal to an OAuth name overwrites it. A repeated name keeps its
                    // last value.
                    params.put(nv[0], nv[1]);
                } else {
                    params.put(nv[0], "");
                }
            }
        }
    }

    /**
     * Creates a parameter map and fills it with the required OAuth parameters.
     */
    private static Map<String, String> buildOAuthParams(final String oauthKey) {
        // TreeMap keeps names sorted, which gives both the parameter order of the base string and
        // the order of the signed query.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("oauth_consumer_key", oauthKey);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_version", "1.0");
        params.put("oauth_nonce", generateNonce());
        params.put("oauth_timestamp", currentTimestamp());
        return params;
    }

    private static String currentTimestamp() {
        // Seconds since the epoch.
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    private static String generateNonce() {
        // Random UUID, uppercased.
        return UUID.randomUUID().toString().toUpperCase();
    }
}
