package com.torlevel.assistant.model;

import java.io.Serializable;

/**
 * The signed-in account: identity, profile, session ticket, balances (account gold, point
 * diamonds), VIP level and sign-in state. Serializable because it is put into Bundles as "user".
 * Values are strings as the server and the user_info table give them; signInStatus is "true" or
 * "false". id is the user_info row key; nothing here assigns it, so it stays null (a new row).
 */
public class Users implements Serializable {
	private Integer id;
	private String userId;
	private String username;
	private String password;
	private String nickname;
	private String sex;
	private String headPortrait;
	private String birthday;
	private boolean isLogin;
	private String account;
	private String ticket;
	private String point;
	private String signInStatus;
	private String realname;
	private String vip;
	private String signature;

	public Integer getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getBirthday() {
		return birthday;
	}

	public boolean getIsLogin() {
		return isLogin;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getSignInStatus() {
		return signInStatus;
	}

	public void setSignInStatus(String signInStatus) {
		this.signInStatus = signInStatus;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
