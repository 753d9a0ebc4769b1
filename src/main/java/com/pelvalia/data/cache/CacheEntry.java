package com.pelvalia.data.cache;

class CacheEntry {

    public final String key;
    public long lastModified;
    public String etag;
    public long expiresAt;

    public CacheEntry(String key) {
        this.key = key;
    }

    /**
     * Determines whether this entry has expired.
     * 
     * @return whether this entry has expired.
     */
    public boolean isExpired() {
        // expiresAt is in milliseconds since the epoch. An entry expiring exactly now counts as
        // expired, and the default 0 always is.
        return expiresAt <= System.currentTimeMillis();
    }
}
