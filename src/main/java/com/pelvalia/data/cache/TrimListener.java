package com.pelvalia.data.cache;

/**
 * Callback interface for trim commands progress.
 */
interface TrimListener {

    /**
     * Called when a trim operation ends as a result to the operation.
     * 
     * @param size
     *            the current size of the cache.
     * @param limit
     *            the size limit of the cache.
     * @param trimmed
     *            the number of bytes trimmed during this operation.
     */
    public void onTrimmed(final long size, final long limit, final long trimmed);

    /**
     * Called when a trim operation could not start as the cache was disabled.
     */
    public void onDisabled();
}
