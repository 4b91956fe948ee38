package com.torlevel.assistant.model;

/**
 * One of the user's hourly-lottery bets with the state of its issue (statusDesc) and of the
 * user's own result (myStatusDesc).
 */
public class MyBetLotteryInfo {
	private String theIssue;
	private String price;
	private String logTime;
	private String statusDesc;
	private String myStatusDesc;
	private PrizeInfo prizeInfo;

	public String getTheIssue() {
		return theIssue;
	}

	public String getPrice() {
		return price;
	}

	public String getLogTime() {
		return logTime;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getMyStatusDesc() {
		return myStatusDesc;
	}

	public PrizeInfo getPrizeInfo() {
		return prizeInfo;
	}
}
