/*
 * LinkedHashMap behind LruCache that moves each evicted entry into the cache's soft-value store.
 */
package com.pelvalia.util;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap extends LinkedHashMap {
   final LruCache cache;

   LruMap(LruCache cache) {
      this.cache = cache;
   }

   @Override
   protected boolean removeEldestEntry(Map.Entry eldest) {
      if(this.cache.entries.size() > this.cache.maxSize) {
         this.cache.softValues.put(eldest.getKey(), eldest.getValue());
         return true;
      } else {
         return false;
      }
   }
}
