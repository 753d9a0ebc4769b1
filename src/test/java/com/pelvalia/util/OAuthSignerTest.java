/*
 * Checks OAuthSigner.signRequest by computing the HMAC-SHA1 signature again in the test and
 * comparing it with the one the signer added to the query. The request's own query parameters have
 * to survive signing alongside the oauth ones.
 */
package com.pelvalia.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.util.Base64;

import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthSignerTest {

    @Test
    public void signsPathAndQueryWithHmacSha1() throws Exception {
        HttpUriRequest signed = OAuthSigner.signRequest(new HttpHost("api.example"),
                new HttpGet("/api/layer/pois/demo/?lat=52.5&SEARCHBOX=caf%C3%A9"), "key", "s3cret");
        Uri uri = Uri.parse(signed.getURI().toString());
        assertEquals("/api/layer/pois/demo/", uri.getPath());
        assertEquals("key", uri.getQueryParameter("oauth_consumer_key"));
        assertEquals("HMAC-SHA1", uri.getQueryParameter("oauth_signature_method"));
        // The percent-encoded UTF-8 in SEARCHBOX decodes back to the accented word, so signing
        // keeps the original value.
        assertEquals("café", uri.getQueryParameter("SEARCHBOX"));

        // The parameter string takes every query parameter except the signature, encodes each
        // value, sorts them by name through the TreeMap and joins them as name=value pairs with &.
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("oauth_signature")) {
                params.put(name, Uri.encode(uri.getQueryParameter(name)));
            }
        }
        StringBuilder paramString = new StringBuilder();
        for (String name : params.keySet()) {
            paramString.append(paramString.length() == 0 ? "" : "&").append(name).append('=').append(params.get(name));
        }
        // The base string joins the method, the encoded URL of host and path without the query,
        // and the encoded parameter string, each separated by &.
        String base = "GET&" + Uri.encode("http://api.example/api/layer/pois/demo/") + "&" + Uri.encode(paramString.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The signing key is the secret followed by &; nothing follows the & because no token
        // secret is used.
        mac.init(new SecretKeySpec("s3cret&".getBytes("UTF-8"), "HmacSHA1"));
        String expected = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        assertEquals(expected, uri.getQueryParameter("oauth_signature"));
    }
}
