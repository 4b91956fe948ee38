/*
 * Base for the DAOs: the constructor takes the shared DBHelper singleton, and subclasses open
 * their own SQLiteDatabase into the protected db field.
 */
package com.torlevel.assistant.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {
  protected DBHelper helper;
  protected SQLiteDatabase db;
  protected Context context;

  public BaseDao(Context context) {
    this.context = context;
    helper = DBHelper.getInstance(context);
  }

  /**
   * last_insert_rowid() belongs to the connection, so db must be the one that inserted; an empty
   * table yields no row, leaving 0.
   */
  protected long getLastInsertID(SQLiteDatabase db,String table) {
    Cursor cursor = db.rawQuery("select last_insert_rowid() from "+table, null);
    long insertId = 0;
    if (cursor.moveToNext()) {
      insertId = cursor.getLong(0);
    }
    cursor.close();
    return insertId;
  }

}
