/*
 * Stores and reads rows of the user_info table for the app's user accounts. Each method gets a
 * database from the inherited helper into the shared db field, runs one insert, update or query,
 * and closes it before returning, so no connection stays open between calls. The partial updates
 * all match rows by username, while save matches by _id. The logged-in flag is stored inverted
 * (true as 0), and findSelected depends on that to find the current user.
 */
package com.torlevel.assistant.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torlevel.assistant.model.Users;

public class UserDao extends BaseDao {
	
	public UserDao(Context context) {
		super(context);
	}

	/**
	 * 保存用户
	 * @param user
	 */
	public void save(Users user) {
		// Every column below is written on both the insert and the update path, so an update
		// replaces the whole stored record, not just the changed fields.
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("userid", user.getUserId());
		cv.put("username", user.getUsername());
		cv.put("password", user.getPassword());
		cv.put("nickname", user.getNickname());
		cv.put("sex", user.getSex());
		cv.put("headPortrait", user.getHeadPortrait());
		cv.put("birthday", user.getBirthday());
		// Logged in is stored as 0 and logged out as 1; updateByUsernameForState writes the same
		// mapping and findSelected searches for 0.
		cv.put("islogin", user.getIsLogin() ? 0 : 1);
		cv.put("account", user.getAccount());
		cv.put("ticket", user.getTicket());
		cv.put("point", user.getPoint());
		cv.put("sign", user.getSignInStatus());
		cv.put("realname", user.getRealname());
		cv.put("vip", user.getVip());
		cv.put("signature", user.getSignature());
		// A null id marks an unsaved user: a fresh Users object is inserted, while one whose id is
		// 5 overwrites the row with _id 5.
		if(user.getId()==null){
			db.insert("user_info", null, cv);
		}else{
			db.update("user_info"
					, cv 
					, "_id = ?" 
					, new String[] { String.valueOf(user.getId()) });
		}
		db.close();
	}
	
	/**
	 * 根据用户名更新数据
	 * @param username
	 * @param field
	 * @param value
	 * @return
	 */
	public boolean updateByUsername(String username, String field, String value){
		// Returns false only when an argument is null; true does not mean a row matched, because
		// the row count from update is ignored.
		boolean result = true;
		if(username == null || field == null || value == null){
			result = false;
		}else{
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// field is used directly as the column name, so it must name an existing user_info
			// column.
			cv.put(field, value);
			db.update("user_info"
					, cv 
					, "username = ?" 
					, new String[] { username });
			db.close();
		}
		return result;
	}
	
	/**
	 * 根据用户名更新登录状态
	 * @param username
	 * @param islogin
	 */
	public void updateByUsernameForState(String username, boolean islogin){
		// Changes only the login flag of every row with this username, using the same inverted 0
		// and 1 mapping as save.
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("islogin", islogin ? 0 : 1);
		db.update("user_info"
				, cv 
				, "username = ?" 
				, new String[] { username });
		db.close();
	}
	
	/**
	 * 根据用户名更新昵称
	 * @param username
	 * @param nickname
	 * @return
	 */
	public boolean updateByUsernameForNickname(String username, String nickname){
		// Same contract as updateByUsername: false only for a null argument, and true even when no
		// row has this username.
		boolean result = true;
		if(username == null || nickname == null){
			result = false;
		}else{
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("nickname", nickname);
			db.update("user_info"
					, cv 
					, "username = ?" 
					, new String[] { username });
			db.close();
		}
		return result;
	}
	
	/**
	 * 查询用户签到状态
	 * @param username
	 * @return
	 */
	public boolean queryStateInSign(String username){
		// Starts empty so that a user with no row reads as signed in: when the query finds
		// nothing, the method returns true.
		String state = "";
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("user_info", null,
				"username=?",new String[] { username },null,null,null);
		if(cursor != null && cursor.moveToFirst()){
			state = cursor.getString(cursor
					.getColumnIndex("sign"));
		}	
			
		cursor.close();
		db.close();
		// Any stored text other than exactly false counts as signed in, so true or 1 both give
		// true.
		return !state.equals("false");
	}
	
	public boolean updateByUsernameForTicket(String username, String ticket) {
		boolean result = true;
		if (username == null || ticket == null) {
			result = false;
		} else {
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("ticket", ticket);
			db.update("user_info", cv, "username = ?", new String[] { username });
			db.close();
		}
		return result;
	}
	
	public boolean updateUserInfo(String userName, String account, String point, String vip) {
		boolean result = true;
		// Returns false when account, point or vip is null, and the row is then left unchanged;
		// otherwise all three columns are written together in one update.
		if (account == null || point == null || vip == null) {
			result = false;
		} else {
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("account", account);
			cv.put("point", point);
			cv.put("vip", vip);
			db.update("user_info", cv, "username = ?", new String[] { userName });
			db.close();
		}
		return result;
	}
	
	/**
	 * 查询登录用户
	 * @return
	 */
	public Users findSelected(){
		Users user = null;
		db = helper.getReadableDatabase();
		// Matches the inverted flag 0, meaning logged in; if several rows match, only the first
		// row returned is used.
		Cursor cursor = db.query("user_info", null,
				"islogin=?",new String[] { "0" },null,null,null);
		if(cursor.moveToFirst()){
			// Only the columns read below are copied, so sex, birthday, the login flag and _id
			// stay unset on the result; null is returned when no row is logged in.
			user = new Users();
			String userId = cursor.getString(cursor
					.getColumnIndex("userid"));
			String username = cursor.getString(cursor
					.getColumnIndex("username"));
			String nickName = cursor.getString(cursor
					.getColumnIndex("nickname"));
			String password = cursor.getString(cursor
					.getColumnIndex("password"));
			String headPortrait = cursor.getString(cursor
					.getColumnIndex("headPortrait"));
			String sign = cursor.getString(cursor
					.getColumnIndex("sign"));
			String ticket= cursor.getString(cursor
					.getColumnIndex("ticket"));
			String account = cursor.getString(cursor
					.getColumnIndex("account"));
			String point = cursor.getString(cursor
					.getColumnIndex("point"));
			String realname = cursor.getString(cursor
					.getColumnIndex("realname"));
			String vip = cursor.getString(cursor
					.getColumnIndex("vip"));
			String signature = cursor.getString(cursor
					.getColumnIndex("signature"));
			user.setUserId(userId);
			user.setHeadPortrait(headPortrait);			
			user.setUsername(username);
			user.setNickname(nickName);
			user.setPassword(password);
			user.setSignInStatus(sign);
			user.setTicket(ticket);
			user.setPoint(point);
			user.setAccount(account);
			user.setRealname(realname);
			user.setVip(vip);
			user.setSignature(signature);
			
		}
		cursor.close();
		db.close();
		return user;
	}
}
