package com.pelvalia.data.cache;

import java.io.File;

/**
 * Representation of a file to be kept by the cache with additional metadata.
 */
class CacheFile implements Comparable<CacheFile> {

    /** The last modified time stamp, as measured from the Unix epoch. */
    public final long lastModified;

    /** The file's length in bytes. */
    public final long length;

    /** The file absolute path. */
    public final String path;

    /**
     * Timestamp, length and path are captured here; later changes to the file are not reflected.
     */
    public CacheFile(File file) {
        lastModified = file.lastModified();
        length = file.length();
        path = file.getAbsolutePath();
    }

    /**
     * Compares a file's last modified timestamp to another in order to sort the files by this
     * property. If the other file is null, 0 is returned.
     * 
     * @param other
     *            the other file to compare last modified times.
     * @return an integer representing order as per {@link Comparable#compareTo} semantics.
     */
    public int compareModified(final CacheFile other) {
        if (other == null) {
            return 0;
        }
        // Files modified earlier sort first.
        return (int) (lastModified - other.lastModified);
    }

    @Override
    public int compareTo(CacheFile another) {
        return compareModified(another);
    }
}
