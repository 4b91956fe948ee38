package com.torlevel.assistant.model;

import java.io.Serializable;

/**
 * A gift pack of a game. Serializable because it travels to PackageDetailsActivity as the
 * "giftPackInfo" extra. finishTime reads "yyyy-MM-dd HH:mm:ss".
 */
public class GiftPackInfo implements Serializable {
	private String id;
	private String name;
	private String icon;
	private String introduction;
	private String finishTime;
	private String giftPackType;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public String getGiftPackType() {
		return giftPackType;
	}
}
