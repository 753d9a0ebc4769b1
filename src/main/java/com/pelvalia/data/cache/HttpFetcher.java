/*
 * Performs one GET through OAuthHttpClient and reports to a FetchCallback, optionally as a
 * conditional request built from a cached entry's Last-Modified and ETag. Response headers become
 * a ResponseInfo holding status, a no-cache flag, Last-Modified, Expires and ETag. The finally
 * block closes the stream passed to onResponse and consumes the entity, so callers must read the
 * body before onResponse returns.
 */
package com.pelvalia.data.cache;

import android.text.TextUtils;

import com.pelvalia.util.IoUtils;
import com.pelvalia.util.OAuthHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateUtils;

class HttpFetcher {

  public void fetch(String url, FetchCallback cb, boolean conditional) {
    fetchWithCache(url, null, cb, conditional);
  }

  public void fetchWithCache(String url, CacheEntry entry, FetchCallback cb, boolean conditional) {
    InputStream is = null;
    HttpEntity entity = null;

    try {
      HttpGet httpget = new HttpGet(url);

      // set headers for validation
      if ((entry != null) && conditional) {
        if (entry.lastModified > 0) {
          httpget.addHeader("If-Modified-Since", formatHttpDate(entry.lastModified));
        }

        if (!TextUtils.isEmpty(entry.etag)) {
          httpget.addHeader("If-None-Match", entry.etag);
        }
      }

      HttpResponse resp = OAuthHttpClient.executeGet(httpget, true);
      entity = resp.getEntity();

      ResponseInfo info =
          new ResponseInfo(resp.getStatusLine().getStatusCode(), hasNoCache(resp), lastModified(resp),
              expires(resp), getEtag(resp));

      // A 304 on a conditional request means the cached copy still holds, so the callback gets a
      // null stream. A 304 on an unconditional request passes the body stream like a 200, and any
      // other status is an error.
      if ((info.status == HttpStatus.SC_NOT_MODIFIED) && conditional) {
        // take local version
        cb.onResponse(url, null, info);

      } else if ((info.status == HttpStatus.SC_OK) || (info.status == HttpStatus.SC_NOT_MODIFIED)) {
        is = OAuthHttpClient.getContentStream(resp);
        cb.onResponse(url, is, info);

      } else {
        cb.onError(url);
      }

    } catch (IllegalArgumentException e) {
      cb.onError(url);
    } catch (Exception e) {
      cb.onError(url);
    } finally {
      IoUtils.closeQuietly(is);
      if (entity != null) {
        try {
          entity.consumeContent();
        } catch (IOException e) {
        }
      }
    }
  }

  private boolean hasNoCache(HttpResponse resp) {
    // Cache-Control: public, max-age=2592000
    // Cache-control: no-cache
    boolean isNoCache = false;
    // Apache header lookup ignores case, so Cache-Control in any spelling matches; no-cache or
    // no-store in any element sets the flag.
    Header[] headers = resp.getHeaders("Cache-control");
    for (Header header : headers) {
      HeaderElement[] elems = header.getElements();
      for (HeaderElement elem : elems) {
        String name = elem.getName();
        if ("no-cache".equals(name) || "no-store".equals(name)) {
          isNoCache = true;
          break;
        }
      }
    }

    return isNoCache;
  }

  private long lastModified(HttpResponse resp) {
    // Last-Modified header, defaults to now
    long now = new Date().getTime();
    return getDateHeader(resp, "Last-Modified", now);
  }

  private long expires(HttpResponse resp) {
    // Expires header, defaults to -1
    return getDateHeader(resp, "Expires", -1);
  }

  /**
   * Returns def when the header is missing, null or unparseable; for example, Expires: 0 matches
   * no HTTP date pattern and gives -1.
   */
  private long getDateHeader(HttpResponse resp, String name, long def) {
    long res = def;

    try {
      Header hdr = resp.getFirstHeader(name);
      if (hdr == null) {
        return def;
      }

      String value = hdr.getValue();
      if (value == null) {
        return def;
      }

      res = DateUtils.parseDate(value).getTime();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return res;
  }

  private String getEtag(HttpResponse resp) {
    String res = null;

    try {
      Header hdr = resp.getFirstHeader("ETag");
      if (hdr == null) {
        return null;
      }

      res = hdr.getValue();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return res;
  }

  /**
   * Formats milliseconds as an HTTP date in GMT with English day and month names, using a fresh
   * SimpleDateFormat per call so no formatter is shared across threads.
   */
  public static String formatHttpDate(long time) {
    SimpleDateFormat dateFormat =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);

    dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

    return dateFormat.format(new Date(time));
  }

}
