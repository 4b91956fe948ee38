package com.torlevel.assistant.model;

/**
 * A prize the user won. status "0" claimable, "2" claimed, "3" failed, "4" being issued.
 * logTime reads "yyyy-MM-dd HH:mm:ss"; id and type are joined with "-" into a view tag.
 */
public class MyPrize {
	private String id;
	private String type;
	private String name;
	private String icon;
	private String logTime;
	private String status;
	private String username;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getLogTime() {
		return logTime;
	}

	public String getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}
}
