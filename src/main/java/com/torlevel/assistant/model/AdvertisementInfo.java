package com.torlevel.assistant.model;

/**
 * One ad of a carousel. type "1".."6" chooses what a tap opens; contentUrl is the H5 address
 * and id the game id for the game-detail type. picutureUrl keeps the server's spelling.
 */
public class AdvertisementInfo {
	private String id;
	private String type;
	private String contentUrl;
	private String picutureUrl;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getPicutureUrl() {
		return picutureUrl;
	}
}
