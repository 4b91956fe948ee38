package com.torlevel.assistant.model;

/**
 * An invite-reward log entry: in the list mode a period (logTime) with the number of invited
 * friends and the reward, in the detail mode one invited user with the reward.
 */
public class TradeRecordLogArray {
	private String username;
	private String inviteNumber;
	private String rewardValue;
	private String logTime;

	public String getUsername() {
		return username;
	}

	public String getInviteNumber() {
		return inviteNumber;
	}

	public String getRewardValue() {
		return rewardValue;
	}

	public String getLogTime() {
		return logTime;
	}
}
