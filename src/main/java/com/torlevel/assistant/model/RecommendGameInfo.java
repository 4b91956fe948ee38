/*
 * Serializable data holder for one recommended game. It holds a name and type, a plain picture
 * plus five picture variants with numeric suffixes, a recommend id and level, and the nested
 * GameInfo.
 */
package com.torlevel.assistant.model;

import java.io.Serializable;

public class RecommendGameInfo implements Serializable {
	private String appName;
	private String appType;
	private String picture;
	/**
	 * Each picture field is set on its own; nothing here chooses between them or falls back to
	 * picture when one is null.
	 */
	private String picture_1024;
	private String picture_1280;
	private String picture_640;
	private String picture_800;
	private String picture_960;
	private String recommendId;
	/**
	 * The level is a string, so ordering by it needs parsing first.
	 */
	private String recommendLevel;
	/**
	 * Serializing this object also serializes gameInfo, which must then be Serializable itself or
	 * Java throws NotSerializableException.
	 */
	private GameInfo gameInfo;
	
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	/**
	 * Returns the stored GameInfo itself, so changes made through it show in this object.
	 */
	public GameInfo getGameInfo() {
		return gameInfo;
	}
	public void setGameInfo(GameInfo gameInfo) {
		this.gameInfo = gameInfo;
	}
	
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	public String getPicture_1024() {
		return picture_1024;
	}
	public void setPicture_1024(String picture_1024) {
		this.picture_1024 = picture_1024;
	}
	
	public String getPicture_1280() {
		return picture_1280;
	}
	public void setPicture_1280(String picture_1280) {
		this.picture_1280 = picture_1280;
	}
	
	public String getPicture_640() {
		return picture_640;
	}
	public void setPicture_640(String picture_640) {
		this.picture_640 = picture_640;
	}
	
	public String getPicture_800() {
		return picture_800;
	}
	public void setPicture_800(String picture_800) {
		this.picture_800 = picture_800;
	}
	
	public String getPicture_960() {
		return picture_960;
	}
	public void setPicture_960(String picture_960) {
		this.picture_960 = picture_960;
	}
	
	public String getRecommendId() {
		return recommendId;
	}
	public void setRecommendId(String recommendId) {
		this.recommendId = recommendId;
	}
	
	public String getRecommendLevel() {
		return recommendLevel;
	}
	public void setRecommendLevel(String recommendLevel) {
		this.recommendLevel = recommendLevel;
	}

}
