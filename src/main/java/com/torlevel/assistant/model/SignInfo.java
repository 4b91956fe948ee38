/*
 * Data holder for a sign-in result. It holds the consecutive and total sign-in day counts as
 * strings, the month's sign-in entries, a list of LotteryInfoArray items, and the ticket and
 * username.
 */
package com.torlevel.assistant.model;

import java.util.List;

public class SignInfo {
	private String continueSignInDays;
	private String signInDays;
	/**
	 * Each month entry is a string, and this class does not parse them.
	 */
	private List<String> theMonthSignInArray;
	/**
	 * Both lists are stored and returned as the same instances, so edits made by callers show
	 * here.
	 */
	private List<LotteryInfoArray> lotteryInfoArray;
	private String ticket;
	private String username;

	public String getContinueSignInDays() {
		return continueSignInDays;
	}

	public void setContinueSignInDays(String continueSignInDays) {
		this.continueSignInDays = continueSignInDays;
	}

	public String getSignInDays() {
		return signInDays;
	}

	public void setSignInDays(String signInDays) {
		this.signInDays = signInDays;
	}

	public List<LotteryInfoArray> getLotteryInfoArray() {
		return lotteryInfoArray;
	}

	public void setLotteryInfoArray(List<LotteryInfoArray> lotteryInfoArray) {
		this.lotteryInfoArray = lotteryInfoArray;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<String> getTheMonthSignInArray() {
		return theMonthSignInArray;
	}

	public void setTheMonthSignInArray(List<String> theMonthSignInArray) {
		this.theMonthSignInArray = theMonthSignInArray;
	}

	@Override
	public String toString() {
		// Prints all six fields, including ticket and username, with lists rendered by their own
		// toString and null fields shown as null.
		return "SignInfo [continueSignInDays=" + continueSignInDays
				+ ", signInDays=" + signInDays + ", lotteryInfoArray="
				+ lotteryInfoArray + ", ticket=" + ticket + ", username="
				+ username + ", theMonthSignInArray=" + theMonthSignInArray
				+ "]";
	}

}
