package com.torlevel.assistant.model;

/**
 * A prize: its name and its value (data in MB, or an activation code).
 */
public class PrizeInfo {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
