/*
 * Wraps one private SharedPreferences file, named by the string resource name_shareperences,
 * behind typed getters and setters keyed by the KEY_ constants. Every setter writes through
 * commit, which saves to storage before it returns and discards the boolean result. Unset strings
 * read as "" and unset booleans as false. Any two instances open the same file, so they see each
 * other's writes. The password is stored only as the result of CodecUtil.passwordDigest.
 */
package com.torlevel.assistant.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlevel.assistant.R;
import com.torlevel.assistant.util.CodecUtil;

public class AssistantPreferences {

	/**
	 * These string values are the names stored on the device. Changing one, even correcting the
	 * spelling of "save_acount", leaves data already saved under the old name unreadable.
	 */
	public static final String KEY_IMAGE = "image";
	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_DOWNLOAD_URL = "download_url";
	public static final String KEY_LOAD_LOGOFF_PHONENUMBER = "log_off_phonenumber";
	public static final String KEY_LOADING = "loading";
	public static final String KEY_QUERY_ALL = "query_all";
	public static final String KEY_LOGIN_STATUS = "login_status";
	public static final String KEY_SAVE_ACCOUNT = "save_acount";
	public static final String KEY_SAVE_PHONE_CONTENT = "save_phone_content";
	public static final String KEY_SAVE_PASSWORD_CONTENT = "save_password_content";
	public static final String KEY_SAVE_PASSWORD = "save_password";
	public static final String KEY_GET_GIFTS = "get_gifts";
	public static final String KEY_PASSWORD = "password";


	/**
	 * All getters and setters go through this one handle, opened once in the constructor.
	 */
	private SharedPreferences mSharedPreferences;

	public AssistantPreferences(Context context) {
		// The file name comes from a resource, so every instance built with the same app resources
		// shares one file. MODE_PRIVATE limits access to this app.
		mSharedPreferences = context.getSharedPreferences(
				context.getString(R.string.name_shareperences),
				Context.MODE_PRIVATE);
	}

	public void setImage(String image) {

		mSharedPreferences.edit().putString(KEY_IMAGE, image).commit();
	}

	public String getImage() {
		// The "" default means callers cannot tell an unset image from an empty string that was
		// stored on purpose; the other string getters behave the same way.
		return mSharedPreferences.getString(KEY_IMAGE, "");
	}

	public void setGameID(String gameid) {
		mSharedPreferences.edit().putString(KEY_GAME_ID, gameid).commit();
	}

	public String getGameID() {
		return mSharedPreferences.getString(KEY_GAME_ID, "");
	}

	public void setImageUrl(String imageUrl) {
		mSharedPreferences.edit().putString(KEY_IMAGE_URL, imageUrl).commit();
	}

	public String getImageUrl() {
		return mSharedPreferences.getString(KEY_IMAGE_URL, "");
	}

	public void setDownLoadUrl(String downloadurl) {
		mSharedPreferences.edit().putString(KEY_DOWNLOAD_URL, downloadurl)
				.commit();
	}

	public String getDownloadUrl() {
		return mSharedPreferences.getString(KEY_DOWNLOAD_URL, "");
	}

	public void setLogoffPhone(String phone) {
		mSharedPreferences.edit()
				.putString(KEY_LOAD_LOGOFF_PHONENUMBER, phone).commit();
	}

	public String getLogoffPhone() {
		return mSharedPreferences.getString(KEY_LOAD_LOGOFF_PHONENUMBER,
				"");
	}

	/**
	 * Returns false until enableLoading(true) has been committed.
	 */
	public boolean LoadingEnabled() {
		return mSharedPreferences.getBoolean(KEY_LOADING, false);
	}

	public void enableLoading(boolean enabled) {
		mSharedPreferences.edit().putBoolean(KEY_LOADING, enabled).commit();
	}

	public boolean isQuery() {
		return mSharedPreferences.getBoolean(KEY_QUERY_ALL, false);
	}

	public void enableQuery(boolean enabled) {
		mSharedPreferences.edit().putBoolean(KEY_QUERY_ALL, enabled).commit();
	}

	/**
	 * 判断密码是否被保存
	 */
	public boolean passwordSavedEnabled() {
		return mSharedPreferences.getBoolean(KEY_SAVE_PASSWORD, false);
	}

	/**
	 * 设置密码是否被保存
	 */
	public void enablePasswordSave(boolean save) {
		mSharedPreferences.edit().putBoolean(KEY_SAVE_PASSWORD, save).commit();
	}

	/**
	 * 保存手机号
	 */
	public void setPhoneContent(String phone) {
		mSharedPreferences.edit().putString(KEY_SAVE_PHONE_CONTENT, phone)
				.commit();
	}

	/**
	 * 获取保存的手机号
	 */
	public String getPhoneContent() {
		return mSharedPreferences.getString(KEY_SAVE_PHONE_CONTENT, "");
	}

	/**
	 * 保存密码：只存加盐摘要（CodecUtil.passwordDigest），不存明文；空串清除
	 */
	public void setPasswordContent(String password) {
		// The stored value is whatever passwordDigest returns for the argument. A later check must
		// therefore run the candidate through the same call and compare the result with
		// getPasswordContent.
		mSharedPreferences.edit()
				.putString(KEY_SAVE_PASSWORD_CONTENT, CodecUtil.passwordDigest(password)).commit();
	}

	/**
	 * 获取保存的密码摘要
	 */
	public String getPasswordContent() {
		// This returns "" when nothing has been stored, and it never returns the original
		// password.
		return mSharedPreferences.getString(KEY_SAVE_PASSWORD_CONTENT, "");
	}

	/**
	 * 保存帐号
	 */
	public void setAccount(String account) {
		mSharedPreferences.edit().putString(KEY_SAVE_ACCOUNT, account).commit();
	}

	/**
	 * 获取保存的帐号
	 */
	public String getAccount() {
		return mSharedPreferences.getString(KEY_SAVE_ACCOUNT, "");
	}

	/**
	 * 是否领取礼物
	 */
	public boolean giftsGetEnabled() {
		return mSharedPreferences.getBoolean(KEY_GET_GIFTS, false);
	}

	/**
	 * 是否领取礼物
	 */
	public void enableGiftsGet(boolean enabled) {
		mSharedPreferences.edit().putBoolean(KEY_GET_GIFTS, enabled).commit();
	}

	/**
	 * 获取当前是登陆还是注销状态 true表示登陆 false表示注销
	 */
	public boolean LoginStatusEnabled() {
		// The false default means a fresh install reads as logged out until
		// enableLoginStatus(true) is called.
		return mSharedPreferences.getBoolean(KEY_LOGIN_STATUS, false);
	}
	
	/**
	 * 设置登陆还是注销状态
	 */
	public void enableLoginStatus(boolean login) {
		mSharedPreferences.edit().putBoolean(KEY_LOGIN_STATUS, login).commit();
	}
	

}
