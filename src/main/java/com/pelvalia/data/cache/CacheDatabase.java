/*
 * Stores cache validation data (Last-Modified, expiry, ETag) per URL in the files table, keyed by
 * ImageCache.toKey of the URL. saveEntry turns a ResponseInfo into a CacheEntry and upserts it,
 * and findEntry reads it back. Times are milliseconds in CacheEntry and seconds in the table,
 * converted in toContentValues and readEntry.
 */
package com.pelvalia.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

class CacheDatabase {

  private static final String TAG = CacheDatabase.class.getSimpleName();

  private CacheOpenHelper helper;
  private SQLiteDatabase db;

  public CacheDatabase(Context ctx) {
    helper = new CacheOpenHelper(ctx, "LAYAR_CACHE_DB", null, 1);
    // The helper creates the schema on first open; only the returned database is kept, and close
    // or finalize releases it.
    db = helper.getWritableDatabase();
    helper = null;
  }

  public void saveEntry(String url, ResponseInfo info) {
    CacheEntry entry = new CacheEntry(ImageCache.toKey(url));

    if (info.lastModified > 0L) {
      // The Last-Modified time in milliseconds. Non-positive values leave the entry's default in
      // place.
      entry.lastModified = info.lastModified;
    }

    if (info.expires > 0L) {
      entry.expiresAt = info.expires;
    }

    if (info.etag != null) {
      entry.etag = info.etag;
    }

    upsertEntry(entry);
  }

  public CacheEntry findEntry(String url) {
    Cursor c = db.query("files", null, "file_hash=?",
        new String[] { ImageCache.toKey(url) }, null, null, null);

    CacheEntry res = null;

    // file_hash is UNIQUE, so at most one row matches, and null means the URL has no entry.
    while (c.moveToNext()) {
      res = readEntry(c);
    }

    c.close();
    return res;
  }

  /**
   * Synchronized so that the count-then-write pair of one instance cannot interleave with another
   * save and attempt a second insert for the same key.
   */
  private synchronized void upsertEntry(CacheEntry entry) {
    if (entry == null) {
      return;
    }

    if (countRows(entry.key) > 0) {
      updateRow(entry);
    } else {
      insertRow(entry);
    }
  }

  private long updateRow(CacheEntry entry) {
    if (entry == null) {
      return 0L;
    }

    ContentValues cv = toContentValues(entry);

    return db.update("files", cv, "file_hash=?",
        new String[] { entry.key });
  }

  private long insertRow(CacheEntry entry) {
    if (entry == null) {
      return 0l;
    }

    ContentValues cv = toContentValues(entry);
    return db.insert("files", null, cv);
  }

  private long countRows(String key) {
    SQLiteStatement stmt =
        db.compileStatement("SELECT COUNT(_id)  FROM files WHERE file_hash=?");

    stmt.bindString(1, key);

    long count = 0;
    try {
      count = stmt.simpleQueryForLong();
    } catch (SQLiteDoneException e) {
      count = 0;
    } finally {
      stmt.close();
    }

    return count;
  }

  // dates are stored in seconds
  private ContentValues toContentValues(CacheEntry entry) {
    ContentValues cv = new ContentValues();
    if (entry != null) {
      cv.put("file_hash", entry.key);
      // Positive milliseconds are cut to whole seconds, so 1500000000999 is stored as 1500000000;
      // zero or negative values are stored unchanged.
      cv.put("date_create", (entry.lastModified > 0) ? entry.lastModified / 1000 : entry.lastModified);
      cv.put("date_expire", (entry.expiresAt > 0) ? entry.expiresAt / 1000
          : entry.expiresAt);
      cv.put("etag", entry.etag);
    }

    return cv;
  }

  private CacheEntry readEntry(Cursor c) {
    CacheEntry entry = new CacheEntry(getStringColumn(c, "file_hash"));

    entry.lastModified = getLongColumn(c, "date_create");
    // Seconds are scaled back to milliseconds unless the value is -1, so 1500000000 reads as
    // 1500000000000 and -1 stays -1.
    if (entry.lastModified != -1) {
      entry.lastModified = (entry.lastModified * 1000);
    }

    entry.expiresAt = getLongColumn(c, "date_expire");
    if (entry.expiresAt != -1) {
      entry.expiresAt = (entry.expiresAt * 1000);
    }

    entry.etag = getStringColumn(c, "etag");

    return entry;
  }

  private String getStringColumn(Cursor c, String columnName) {
    String res = null;

    int index = c.getColumnIndex(columnName);
    if (index != -1) {
      res = c.getString(index);
    }

    return res;
  }

  /**
   * Returns 0 when the column is not in the cursor.
   */
  private long getLongColumn(Cursor c, String columnName) {
    long res = 0;

    int index = c.getColumnIndex(columnName);
    if (index != -1) {
      res = c.getLong(index);
    }

    return res;
  }

  public void close() {
    if (db != null && db.isOpen()) {
      db.close();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

}
