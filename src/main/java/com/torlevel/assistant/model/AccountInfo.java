package com.torlevel.assistant.model;

/**
 * Account summary sent back after a mall exchange ("user") or a VIP query ("myAccountInfo").
 * Values arrive as strings. In the VIP query point carries "diamonds still needed:total".
 */
public class AccountInfo {
	private String username;
	private String account;
	private String point;
	private String vip;

	public String getUsername() {
		return username;
	}

	public String getAccount() {
		return account;
	}

	public String getPoint() {
		return point;
	}

	public String getVip() {
		return vip;
	}
}
