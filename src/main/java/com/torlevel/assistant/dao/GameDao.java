/*
 * Keeps the game table in step with lists of GameInfo objects: saveAll replaces every row, and the
 * query methods rebuild GameInfo objects from rows matched by id, package name or a name fragment.
 * Each method takes a database from the shared DBHelper, keeps it in the inherited db field and
 * closes it before returning, so two calls running at once on one instance would share that field.
 * The secondpId column is written only by updateSecondPIdByPackageName and read only by
 * querySecondPIdByPackageName.
 */
package com.torlevel.assistant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torlevel.assistant.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class GameDao extends BaseDao {

  public GameDao(Context context) {
    super(context);
  }

  /**
   * Replaces the whole table with gameInfos, one row per element in list order. An empty list
   * leaves the table empty; a null list throws at the loop, after the delete has already cleared
   * the rows.
   */
  public void saveAll(List<GameInfo> gameInfos) {
    db = helper.getWritableDatabase();

    // No transaction wraps the delete and the inserts, so each statement commits on its own and an
    // exception midway leaves only the rows inserted before it.
    db.delete(DBHelper.TABLE_GAME, null, null);
    int i = 0;
    for (GameInfo gameInfo : gameInfos) {
      ContentValues cv = new ContentValues();
      // position and pId both take the list index as text, which SQLite stores as a number in
      // these INTEGER columns; the third element gets position 2 and pId 2. GameInfo's own
      // position, pId and secondpId are not written, so secondpId starts out NULL.
      cv.put("position", i+"");
      cv.put("pId", i+"");
      cv.put("comment", gameInfo.getComment());
      cv.put("downloadTimes", gameInfo.getDownloadTimes());
      cv.put("downloadUrl", gameInfo.getDownloadUrl());
      cv.put("gameDevelopers", gameInfo.getGameDevelopers());
      cv.put("gameIcon", gameInfo.getGameIcon());
      cv.put("gameName", gameInfo.getGameName());
      cv.put("gameOfflineTime", gameInfo.getGameOfflineTime());
      cv.put("gameOnlineTime", gameInfo.getGameOnlineTime());
      cv.put("gamePackageName", gameInfo.getGamePackageName());
      cv.put("gameShortName", gameInfo.getGameShortName());
      cv.put("gameType", gameInfo.getGameType());
      cv.put("gameTypeName", gameInfo.getGameTypeName());
      cv.put("giftPackList", gameInfo.getGiftPackList());
      cv.put("id", gameInfo.getId());
      cv.put("introduction", gameInfo.getIntroduction());
      cv.put("originalUrl", gameInfo.getOriginalUrl());
      cv.put("recommended", gameInfo.getRecommended());
      cv.put("size", gameInfo.getSize());
      cv.put("starLevel", gameInfo.getStarLevel());
      cv.put("userType", gameInfo.getUserType());
      cv.put("userTypeName", gameInfo.getUserTypeName());
      cv.put("versions", gameInfo.getVersions());
      cv.put("vote", gameInfo.getVote());
      cv.put("vote_1", gameInfo.getVote_1());
      cv.put("vote_2", gameInfo.getVote_2());
      // insert returns -1 on failure and that result is ignored while i still advances, so a
      // failed second element leaves positions 0, 2, 3.
      db.insert(DBHelper.TABLE_GAME, null, cv);
      i++;
    }
    // After this close, the next call on the helper opens the database again.
    db.close();
  }

  /**
   * Returns one GameInfo per row, or an empty list for an empty table. position, pId, secondpId
   * and gameShortName are stored but not copied back, so those fields keep whatever a new GameInfo
   * holds.
   */
  public List<GameInfo> loadAll() {
    db = helper.getReadableDatabase();
    List<GameInfo> gameInfos = new ArrayList<GameInfo>();
    // All columns, no filter and no ORDER BY: the list follows SQLite's row order, not the
    // position column.
    Cursor cursor = db.query(DBHelper.TABLE_GAME, null, null, null, null, null, null);
    while (cursor.moveToNext()) {
      GameInfo gameInfo = new GameInfo();
      // getColumnIndex gives -1 for a name the table lacks, and reading index -1 throws, so every
      // name here must match the columns DBHelper creates.
      gameInfo.setComment(cursor.getString(cursor.getColumnIndex("comment")));
      gameInfo.setDownloadTimes(cursor.getString(cursor.getColumnIndex("downloadTimes")));
      gameInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
      gameInfo.setGameDevelopers(cursor.getString(cursor.getColumnIndex("gameDevelopers")));
      gameInfo.setGameIcon(cursor.getString(cursor.getColumnIndex("gameIcon")));
      gameInfo.setGameName(cursor.getString(cursor.getColumnIndex("gameName")));
      gameInfo.setGameOfflineTime(cursor.getString(cursor.getColumnIndex("gameOfflineTime")));
      gameInfo.setGameOnlineTime(cursor.getString(cursor.getColumnIndex("gameOnlineTime")));
      gameInfo.setGamePackageName(cursor.getString(cursor.getColumnIndex("gamePackageName")));
      gameInfo.setGameType(cursor.getString(cursor.getColumnIndex("gameType")));
      gameInfo.setGameTypeName(cursor.getString(cursor.getColumnIndex("gameTypeName")));
      gameInfo.setGiftPackList(cursor.getString(cursor.getColumnIndex("giftPackList")));
      gameInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
      gameInfo.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
      gameInfo.setOriginalUrl(cursor.getString(cursor.getColumnIndex("originalUrl")));
      gameInfo.setRecommended(cursor.getString(cursor.getColumnIndex("recommended")));
      gameInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
      gameInfo.setStarLevel(cursor.getString(cursor.getColumnIndex("starLevel")));
      gameInfo.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
      gameInfo.setUserTypeName(cursor.getString(cursor.getColumnIndex("userTypeName")));
      gameInfo.setVersions(cursor.getString(cursor.getColumnIndex("versions")));
      gameInfo.setVote(cursor.getString(cursor.getColumnIndex("vote")));
      gameInfo.setVote_1(cursor.getString(cursor.getColumnIndex("vote_1")));
      gameInfo.setVote_2(cursor.getString(cursor.getColumnIndex("vote_2")));

      gameInfos.add(gameInfo);
    }
    cursor.close();
    db.close();
    return gameInfos;
  }

  /**
   * Looks up by the text id column copied from GameInfo, not the _id primary key. Only the first
   * matching row is read, and null is returned when none matches; the fields copied are those of
   * loadAll.
   */
  public GameInfo queryById(String id) {
    db = helper.getReadableDatabase();
    GameInfo gameInfo = null;
    Cursor cursor = db.query(DBHelper.TABLE_GAME, null, "id=?", new String[]{id}, null, null, null);
    // moveToFirst is false on an empty result, which leaves gameInfo null.
    if (cursor != null && cursor.moveToFirst()) {
      gameInfo = new GameInfo();
      gameInfo.setComment(cursor.getString(cursor.getColumnIndex("comment")));
      gameInfo.setDownloadTimes(cursor.getString(cursor.getColumnIndex("downloadTimes")));
      gameInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
      gameInfo.setGameDevelopers(cursor.getString(cursor.getColumnIndex("gameDevelopers")));
      gameInfo.setGameIcon(cursor.getString(cursor.getColumnIndex("gameIcon")));
      gameInfo.setGameName(cursor.getString(cursor.getColumnIndex("gameName")));
      gameInfo.setGameOfflineTime(cursor.getString(cursor.getColumnIndex("gameOfflineTime")));
      gameInfo.setGameOnlineTime(cursor.getString(cursor.getColumnIndex("gameOnlineTime")));
      gameInfo.setGamePackageName(cursor.getString(cursor.getColumnIndex("gamePackageName")));
      gameInfo.setGameType(cursor.getString(cursor.getColumnIndex("gameType")));
      gameInfo.setGameTypeName(cursor.getString(cursor.getColumnIndex("gameTypeName")));
      gameInfo.setGiftPackList(cursor.getString(cursor.getColumnIndex("giftPackList")));
      gameInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
      gameInfo.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
      gameInfo.setOriginalUrl(cursor.getString(cursor.getColumnIndex("originalUrl")));
      gameInfo.setRecommended(cursor.getString(cursor.getColumnIndex("recommended")));
      gameInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
      gameInfo.setStarLevel(cursor.getString(cursor.getColumnIndex("starLevel")));
      gameInfo.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
      gameInfo.setUserTypeName(cursor.getString(cursor.getColumnIndex("userTypeName")));
      gameInfo.setVersions(cursor.getString(cursor.getColumnIndex("versions")));
      gameInfo.setVote(cursor.getString(cursor.getColumnIndex("vote")));
      gameInfo.setVote_1(cursor.getString(cursor.getColumnIndex("vote_1")));
      gameInfo.setVote_2(cursor.getString(cursor.getColumnIndex("vote_2")));
    }
    cursor.close();
    db.close();
    return gameInfo;
  }

  public GameInfo queryByPackageName(String gamePackageName) {
    db = helper.getReadableDatabase();
    GameInfo gameInfo = null;
    Cursor cursor = db.query(DBHelper.TABLE_GAME, null, "gamePackageName=?", new String[]{gamePackageName}, null, null, null);
    if (cursor != null && cursor.moveToFirst()) {
      gameInfo = new GameInfo();
      // Unlike queryById, this lookup also copies position and pId; after a saveAll of a
      // three-game list, the last game's package name yields position 2 and pId 2.
      gameInfo.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
      gameInfo.setpId(cursor.getInt(cursor.getColumnIndex("pId")));
      gameInfo.setComment(cursor.getString(cursor.getColumnIndex("comment")));
      gameInfo.setDownloadTimes(cursor.getString(cursor.getColumnIndex("downloadTimes")));
      gameInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
      gameInfo.setGameDevelopers(cursor.getString(cursor.getColumnIndex("gameDevelopers")));
      gameInfo.setGameIcon(cursor.getString(cursor.getColumnIndex("gameIcon")));
      gameInfo.setGameName(cursor.getString(cursor.getColumnIndex("gameName")));
      gameInfo.setGameOfflineTime(cursor.getString(cursor.getColumnIndex("gameOfflineTime")));
      gameInfo.setGameOnlineTime(cursor.getString(cursor.getColumnIndex("gameOnlineTime")));
      gameInfo.setGamePackageName(cursor.getString(cursor.getColumnIndex("gamePackageName")));
      gameInfo.setGameType(cursor.getString(cursor.getColumnIndex("gameType")));
      gameInfo.setGameTypeName(cursor.getString(cursor.getColumnIndex("gameTypeName")));
      gameInfo.setGiftPackList(cursor.getString(cursor.getColumnIndex("giftPackList")));
      gameInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
      gameInfo.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
      gameInfo.setOriginalUrl(cursor.getString(cursor.getColumnIndex("originalUrl")));
      gameInfo.setRecommended(cursor.getString(cursor.getColumnIndex("recommended")));
      gameInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
      gameInfo.setStarLevel(cursor.getString(cursor.getColumnIndex("starLevel")));
      gameInfo.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
      gameInfo.setUserTypeName(cursor.getString(cursor.getColumnIndex("userTypeName")));
      gameInfo.setVersions(cursor.getString(cursor.getColumnIndex("versions")));
      gameInfo.setVote(cursor.getString(cursor.getColumnIndex("vote")));
      gameInfo.setVote_1(cursor.getString(cursor.getColumnIndex("vote_1")));
      gameInfo.setVote_2(cursor.getString(cursor.getColumnIndex("vote_2")));
    }
    cursor.close();
    db.close();
    return gameInfo;
  }


  /**
   * Returns the pId of the first row with this package name, or 0 when none matches, so a missing
   * game looks the same as the first game saved, whose pId is 0.
   */
  public int queryPIdByPackageName(String gamePackageName) {
    db = helper.getReadableDatabase();
    int pId = 0;
    Cursor c = db.query(DBHelper.TABLE_GAME, null, "gamePackageName=?", new String[]{gamePackageName}, null, null, null);
    if (c != null && c.moveToFirst()) {
      pId = c.getInt(c.getColumnIndex("pId"));
    }
    c.close();
    db.close();
    return pId;
  }

  /**
   * Returns 0 when no row matches; a matching row holds whatever updateSecondPIdByPackageName last
   * wrote there, or still the NULL that saveAll leaves in this column.
   */
  public int querySecondPIdByPackageName(String gamePackageName) {
    db = helper.getReadableDatabase();
    int secondPId = 0;
    Cursor c = db.query(DBHelper.TABLE_GAME, null, "gamePackageName=?", new String[]{gamePackageName}, null, null, null);
    if (c != null && c.moveToFirst()) {
      secondPId = c.getInt(c.getColumnIndex("secondpId"));
    }
    c.close();
    db.close();
    return secondPId;
  }

  /**
   * The next saveAll clears the table and loses the value.
   */
  public void updateSecondPIdByPackageName(GameInfo gameInfo) {
    // The update hits every row carrying this package name and changes nothing when none does; the
    // affected-row count from update is dropped, so the caller cannot tell which happened.
    db = helper.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("secondpId", gameInfo.getSecondpId());
    db.update(DBHelper.TABLE_GAME, cv, "gamePackageName = ?", new String[]{gameInfo.getGamePackageName()});
    db.close();
  }

  /**
   * Matches names containing gameName anywhere, since it is wrapped in %; an empty string matches
   * every row, and a null one becomes the pattern %null%. SQLite's LIKE ignores case only for
   * ASCII letters, and any % or _ inside gameName also act as wildcards.
   */
  public List<GameInfo> searchByGameName(String gameName) {
    db = helper.getReadableDatabase();
    List<GameInfo> gameInfos = new ArrayList<GameInfo>();
    Cursor cursor = db.query(DBHelper.TABLE_GAME, null, " gameName LIKE ? ", new String[]{"%" + gameName + "%"}, null, null, null);
    while (cursor.moveToNext()) {
      GameInfo gameInfo = new GameInfo();
      // Here pId is copied back, but position and secondpId are not.
      gameInfo.setpId(cursor.getInt(cursor.getColumnIndex("pId")));
      gameInfo.setComment(cursor.getString(cursor.getColumnIndex("comment")));
      gameInfo.setDownloadTimes(cursor.getString(cursor.getColumnIndex("downloadTimes")));
      gameInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
      gameInfo.setGameDevelopers(cursor.getString(cursor.getColumnIndex("gameDevelopers")));
      gameInfo.setGameIcon(cursor.getString(cursor.getColumnIndex("gameIcon")));
      gameInfo.setGameName(cursor.getString(cursor.getColumnIndex("gameName")));
      gameInfo.setGameOfflineTime(cursor.getString(cursor.getColumnIndex("gameOfflineTime")));
      gameInfo.setGameOnlineTime(cursor.getString(cursor.getColumnIndex("gameOnlineTime")));
      gameInfo.setGamePackageName(cursor.getString(cursor.getColumnIndex("gamePackageName")));
      gameInfo.setGameType(cursor.getString(cursor.getColumnIndex("gameType")));
      gameInfo.setGameTypeName(cursor.getString(cursor.getColumnIndex("gameTypeName")));
      gameInfo.setGiftPackList(cursor.getString(cursor.getColumnIndex("giftPackList")));
      gameInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
      gameInfo.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
      gameInfo.setOriginalUrl(cursor.getString(cursor.getColumnIndex("originalUrl")));
      gameInfo.setRecommended(cursor.getString(cursor.getColumnIndex("recommended")));
      gameInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
      gameInfo.setStarLevel(cursor.getString(cursor.getColumnIndex("starLevel")));
      gameInfo.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
      gameInfo.setUserTypeName(cursor.getString(cursor.getColumnIndex("userTypeName")));
      gameInfo.setVersions(cursor.getString(cursor.getColumnIndex("versions")));
      gameInfo.setVote(cursor.getString(cursor.getColumnIndex("vote")));
      gameInfo.setVote_1(cursor.getString(cursor.getColumnIndex("vote_1")));
      gameInfo.setVote_2(cursor.getString(cursor.getColumnIndex("vote_2")));
      gameInfos.add(gameInfo);
    }
    // The cursor is closed before the database, once every row has been copied into the list.
    cursor.close();
    db.close();
    return gameInfos;
  }
}
