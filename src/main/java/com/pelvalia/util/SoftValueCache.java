package com.pelvalia.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Provides a simple in memory cache that holds its values through soft references.
 */
public class SoftValueCache {

  private HashMap cache;

  private ReferenceQueue referenceQueue;

  public SoftValueCache() {
    cache = new HashMap();
    referenceQueue = new ReferenceQueue();
  }

  /**
   * Inserts the key/value pair into the cache.
   */
  public void put(Object key, Object value) {
    // Values are held softly and may be cleared under memory pressure. Polling only empties the
    // queue; map entries with cleared values stay until overwritten or clear().
    cache.remove(key);
    SoftReference ref = new SoftReference(value, referenceQueue);
    cache.put(key, ref);

    // Drain the reference queue
    int cleaned = 0;
    while (referenceQueue.poll() != null) {
      cleaned++;
    }
  }

  /**
   * Removes all entries from the cache.
   */
  public void clear() {
    cache.clear();
  }

}
