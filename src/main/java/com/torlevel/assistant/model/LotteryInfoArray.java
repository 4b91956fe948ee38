package com.torlevel.assistant.model;

/**
 * One prize pool of the sign-in draw. status holds the number of participants.
 */
public class LotteryInfoArray {
	private String id;
	private String name;
	private String status;
	private String icon;
	private PrizeInfo prizeInfo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getIcon() {
		return icon;
	}

	public PrizeInfo getPrizeInfo() {
		return prizeInfo;
	}
}
