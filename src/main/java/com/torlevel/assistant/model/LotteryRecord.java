package com.torlevel.assistant.model;

/**
 * One entry of the hourly lottery's draw log: the issue, its prize, the winner and the draw time.
 */
public class LotteryRecord {
	private String theIssue;
	private String username;
	private String logTime;
	private PrizeInfo prizeInfo;

	public String getTheIssue() {
		return theIssue;
	}

	public String getUsername() {
		return username;
	}

	public String getLogTime() {
		return logTime;
	}

	public PrizeInfo getPrizeInfo() {
		return prizeInfo;
	}
}
