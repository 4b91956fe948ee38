/*
 * Plain data holder for one lottery entry: an id, name, introduction, price and type, details of
 * the current issue, and a nested PrizeInfo.
 */
package com.torlevel.assistant.model;

public class LotteryInfo {
	private String id;
	private String instroduce;
	private String name;
	/**
	 * The price is kept as a string, so any arithmetic needs the caller to parse it first.
	 */
	private String price;
	private String receivePrizeId;
	/**
	 * theIssue and the three theIssue fields below it are all strings, and nothing here checks
	 * that they are numeric.
	 */
	private String theIssue;
	private String type;
	private String theIssueBetNumber;
	private String theIssueDrawNum;
	private String theIssueMyBetNumber;
	/**
	 * The only field that is an object rather than a string; it stays null until setPrizeInfo is
	 * called.
	 */
	private PrizeInfo prizeInfo;
	public String getTheIssueBetNumber() {
		return theIssueBetNumber;
	}
	public void setTheIssueBetNumber(String theIssueBetNumber) {
		this.theIssueBetNumber = theIssueBetNumber;
	}
	public String getTheIssueDrawNum() {
		return theIssueDrawNum;
	}
	public void setTheIssueDrawNum(String theIssueDrawNum) {
		this.theIssueDrawNum = theIssueDrawNum;
	}
	public String getTheIssueMyBetNumber() {
		return theIssueMyBetNumber;
	}
	public void setTheIssueMyBetNumber(String theIssueMyBetNumber) {
		this.theIssueMyBetNumber = theIssueMyBetNumber;
	}
	public PrizeInfo getPrizeInfo() {
		return prizeInfo;
	}
	public void setPrizeInfo(PrizeInfo prizeInfo) {
		this.prizeInfo = prizeInfo;
	}
	/**
	 * Each getter returns its field unchanged, or null if it was never set.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInstroduce() {
		return instroduce;
	}
	public void setInstroduce(String instroduce) {
		this.instroduce = instroduce;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getReceivePrizeId() {
		return receivePrizeId;
	}
	public void setReceivePrizeId(String receivePrizeId) {
		this.receivePrizeId = receivePrizeId;
	}
	public String getTheIssue() {
		return theIssue;
	}
	public void setTheIssue(String theIssue) {
		this.theIssue = theIssue;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
