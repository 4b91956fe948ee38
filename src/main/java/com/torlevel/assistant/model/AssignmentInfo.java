package com.torlevel.assistant.model;

/**
 * One diamond task. status "0" is done and "1" still to do; prizeValue is a number or "N";
 * toTask is the code ("0".."7") of the screen the task leads to.
 */
public class AssignmentInfo {
	private String name;
	private String introduction;
	private String prizeValue;
	private String progressBar;
	private String status;
	private String toTask;

	public String getName() {
		return name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getPrizeValue() {
		return prizeValue;
	}

	public String getProgressBar() {
		return progressBar;
	}

	public String getStatus() {
		return status;
	}

	public String getToTask() {
		return toTask;
	}
}
