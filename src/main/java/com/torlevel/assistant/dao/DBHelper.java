package com.torlevel.assistant.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
  public static final String TABLE_USERS = "user_info";
  public static final String TABLE_GAME = "game";

  public static final String TABLE_THREAD = "thread_info";
  public static final String TABLE_DOWNLOADFILE = "downloadfile_info";


  /**
   * Raising this triggers onUpgrade, which rebuilds both tables from their definitions here.
   */
  private static final int DATABASE_VERSION = 1;
  private final String CREATE_TABLE_USERS = "CREATE TABLE IF NOT EXISTS user_info"
      + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"//ID
      + "userid TEXT,"//userid
      +"username TEXT,"//username
      +"password TEXT,"//password
      +"nickname TEXT,"//昵称
      +"sex TEXT,"//性别
      +"headPortrait TEXT,"//头像
      +"birthday TEXT,"//生日
      +"islogin INTEGER,"//登录状态
      +"sign TEXT,"//签名
      +"account TEXT,"//编号
      +"realname TEXT,"// 真实姓名
      +"vip TEXT,"// 是否vip
      +"signature TEXT,"// 签名
      +"ticket TEXT,"// 点券
      +"point TEXT,"// 积分
      +"createtime TIMESTAMP)";// 创建时间
  /**
   * position and pId are INTEGER columns, so SQLite type affinity stores the numeric text GameDao
   * writes as integers.
   */
  private final String CREATE_TABLE_GAME = "CREATE TABLE IF NOT EXISTS game"
      + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"//ID
      + "position INTEGER,"//position
      +"pId INTEGER,"//pId
      +"secondpId INTEGER,"//secondpId
      +"comment TEXT,"//comment
      +"downloadTimes TEXT,"//downloadTimes
      +"downloadUrl TEXT,"//downloadUrl
      +"gameDevelopers TEXT,"//gameDevelopers
      +"gameIcon TEXT,"//gameIcon
      +"gameName TEXT,"//gameName
      +"gameOfflineTime TEXT,"//gameOfflineTime
      +"gameOnlineTime TEXT,"//gameOnlineTime
      +"gamePackageName TEXT,"//gamePackageName
      +"gameShortName TEXT,"//gameShortName
      +"gameType TEXT,"//gameType
      +"gameTypeName TEXT,"// gameTypeName
      +"giftPackList TEXT,"// giftPackList
      +"id TEXT,"// id
      +"introduction TEXT,"// introduction
      +"originalUrl TEXT,"// originalUrl
      +"recommended TEXT,"// recommended
      +"size TEXT,"// size
      +"starLevel TEXT,"// starLevel
      +"userType TEXT,"//  userType
      +"userTypeName TEXT,"//  userTypeName
      +"versions TEXT,"//  versions
      +"vote TEXT,"//  vote
      +"vote_1 TEXT,"//  vote_1
      +"vote_2 TEXT)";//  vote_2

  /**
   * One helper is shared by all DAOs. It is synchronized so two threads cannot create two
   * instances.
   */
  public static synchronized DBHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DBHelper(context);
    }
    return instance;
  }

  /**
   * This is public, so callers can still build extra helpers besides the shared one.
   */
  public DBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    db.execSQL(CREATE_TABLE_USERS);
    db.execSQL(CREATE_TABLE_GAME);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The old tables are renamed, created anew with the current columns, and given back the rows
    // of the columns that both have.
    db.execSQL("ALTER TABLE " + TABLE_USERS + " RENAME TO old_" + TABLE_USERS);
    db.execSQL("ALTER TABLE " + TABLE_GAME + " RENAME TO old_" + TABLE_GAME);
    onCreate(db);
    for (String table : new String[]{TABLE_USERS, TABLE_GAME}) {
      List<String> kept = new ArrayList<String>();
      Cursor old = db.rawQuery("SELECT * FROM old_" + table + " LIMIT 0", null);
      Cursor now = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
      for (String column : old.getColumnNames()) {
        if (now.getColumnIndex(column) >= 0) {
          kept.add(column);
        }
      }
      old.close();
      now.close();
      String columns = TextUtils.join(",", kept);
      db.execSQL("INSERT INTO " + table + "(" + columns + ") SELECT " + columns + " FROM old_" + table);
      db.execSQL("DROP TABLE old_" + table);
    }
  }

  private static final String DATABASE_NAME = "9you.assistant.db";
  public static DBHelper instance;



  }
