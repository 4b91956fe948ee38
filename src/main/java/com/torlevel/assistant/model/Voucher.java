/*
 * Data holder for one voucher record. It carries amounts, balance and totals, a charge state with
 * its description, the give channel, number and time, validity times, and the user and voucher
 * names. Every field is a string with no parsing or checks.
 */
package com.torlevel.assistant.model;

public class Voucher {
	/**
	 * Balance, consumeAmount, total and voucherAmount are held as strings, so any arithmetic needs
	 * the caller to parse them first.
	 */
	private String balance;
	private String voucherId;
	private String chargeState;
	/**
	 * chargeStateDesc is stored separately from chargeState, and setting one does not update the
	 * other.
	 */
	private String chargeStateDesc;
	private String chargeTime;
	private String consumeAmount;
	/**
	 * expirationTime and startTime are kept as given, so nothing here ensures that the start comes
	 * before the expiry.
	 */
	private String expirationTime;
	private String giveChannel;
	private String giveNumber;
	/**
	 * giveTime and chargeTime share this string form as well; compare them only after parsing.
	 */
	private String giveTime;
	private String startTime;
	private String total;
	private String userName;
	private String voucherAmount;
	private String voucherName;
	/**
	 * voucherNumber and voucherId are separate fields, and each is set by its own setter.
	 */
	private String voucherNumber;



	/**
	 * Each getter returns null for a field that was never set.
	 */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getChargeState() {
		return chargeState;
	}

	public void setChargeState(String chargeState) {
		this.chargeState = chargeState;
	}
	
	public String getChargeStateDesc() {
		return chargeStateDesc;
	}

	public void setChargeStateDesc(String chargeStateDesc) {
		this.chargeStateDesc = chargeStateDesc;
	}

	public String getChargeTime() {
		return chargeTime;
	}

	public void setChargeTime(String chargeTime) {
		this.chargeTime = chargeTime;
	}

	public String getConsumeAmount() {
		return consumeAmount;
	}

	public void setConsumeAmount(String consumeAmount) {
		this.consumeAmount = consumeAmount;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getGiveChannel() {
		return giveChannel;
	}

	public void setGiveChannel(String giveChannel) {
		this.giveChannel = giveChannel;
	}

	public String getGiveNumber() {
		return giveNumber;
	}

	public void setGiveNumber(String giveNumber) {
		this.giveNumber = giveNumber;
	}

	public String getGiveTime() {
		return giveTime;
	}

	public void setGiveTime(String giveTime) {
		this.giveTime = giveTime;
	}

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVoucherAmount() {
		return voucherAmount;
	}

	public void setVoucherAmount(String voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}

	public String getVoucherNumber() {
		return voucherNumber;
	}

	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}

}
