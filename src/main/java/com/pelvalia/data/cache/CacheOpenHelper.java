/*
 * Creates the files table, which holds one row per cache key with its ETag and two date columns,
 * plus an index on file_hash; at schema version 1, onUpgrade does nothing.
 */
package com.pelvalia.data.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CacheOpenHelper extends SQLiteOpenHelper {

  public CacheOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String create =
        "CREATE TABLE IF NOT EXISTS files ("

            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

            + "file_hash  TEXT UNIQUE NOT NULL,"

            + "etag TEXT," + "date_create NUMERIC,"
            + "date_expire NUMERIC)";

    // IF NOT EXISTS keeps a repeated create from failing on objects that already exist.
    db.execSQL(create);

    db.execSQL("CREATE INDEX IF NOT EXISTS file_hash ON files(file_hash)");

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
