/*
 * Holds a server reply's state, description, JSON text and ticket; only the description is
 * transformed, and only when it is read.
 */
package com.torlevel.assistant.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Response {
	private String state;
	private String stateDesc;
	private String jsonString;
	private String ticket;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateDesc() {
		// Decodes stateDesc as UTF-8 URL text on each call, so "ok%21+now" becomes "ok! now". It
		// returns null only if UTF-8 is unsupported, and malformed escapes throw
		// IllegalArgumentException.
		String desc = null;
		try {
			desc = URLDecoder.decode(stateDesc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return desc;
	}

	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

}
