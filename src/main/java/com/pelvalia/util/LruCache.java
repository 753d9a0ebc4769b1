package com.pelvalia.util;

import java.util.LinkedHashMap;

/**
 * Holds up to maxSize entries, 20 by default; entries pushed out go to handler. clearAll empties
 * both.
 */
public class LruCache {
   int maxSize;
   LinkedHashMap entries;
   SoftValueCache handler;

   public LruCache() {
      this(20);
   }

   public LruCache(int maxSize) {
      this.handler = new SoftValueCache();
      this.entries = new LruMap(this);
      this.maxSize = maxSize;
   }

   public void clearAll() {
      this.entries.clear();
      this.handler.clear();
   }
}
