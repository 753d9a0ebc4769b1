/*
 * An immutable record of one HTTP response's status and cache validators.
 */
package com.pelvalia.data.cache;

/**
 * Status and cache validators of one HTTP response. Times are milliseconds; expires is -1 when the
 * response has no Expires header.
 */
class ResponseInfo {
    final int status;
    final boolean shouldCache;
    final long lastModified;
    final long expires;
    final String etag;

    ResponseInfo(int status, boolean noCache, long lastModified, long expires, String etag) {
        this.status = status;
        // The constructor takes noCache and stores its negation, so callers pass true to forbid
        // caching. For example, noCache false gives shouldCache true.
        this.shouldCache = !noCache;
        this.lastModified = lastModified;
        this.expires = expires;
        this.etag = etag;
    }
}
