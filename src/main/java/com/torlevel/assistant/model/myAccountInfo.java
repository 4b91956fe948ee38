package com.torlevel.assistant.model;

/**
 * The wallet summary: gold (account), diamonds (point) and VIP level, plus the ticket the reply
 * carried, which the request copies in.
 */
public class myAccountInfo {
	private String account;
	private String point;
	private String vip;
	private String ticket;

	public String getAccount() {
		return account;
	}

	public String getPoint() {
		return point;
	}

	public String getVip() {
		return vip;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
