package com.torlevel.assistant.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
  public static final String TABLE_USERS = "user_info";
  public static final String TABLE_GAME = "game";

  public static final String TABLE_THREAD = "thread_info";
  public static final String TABLE_DOWNLOADFILE = "downloadfile_info";


  /**
   * Raising this triggers onUpgrade, which empties both tables.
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
    // Only rows are removed and the tables stay, so the IF NOT EXISTS creates in onCreate leave
    // their columns unchanged.
    db.delete(TABLE_USERS, null, null);
    db.delete(TABLE_GAME, null, null);
    onCreate(db);
  }

  private static final String DATABASE_NAME = "9you.assistant.db";
  public static DBHelper instance;



  }
