package com.pelvalia.util;

import java.util.LinkedHashMap;

/**
 * Holds up to maxSize entries, 20 by default; entries pushed out go to softValues. clearAll empties
 * both.
 */
public class LruCache {
   int maxSize;
   LinkedHashMap entries;
   SoftValueCache softValues;

   public LruCache() {
      this(20);
   }

   public LruCache(int maxSize) {
      this.softValues = new SoftValueCache();
      this.entries = new LruMap(this);
      this.maxSize = maxSize;
   }

   public void clearAll() {
      this.entries.clear();
      this.softValues.clear();
   }
}
