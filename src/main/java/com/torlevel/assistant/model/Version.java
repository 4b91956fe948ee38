package com.torlevel.assistant.model;

/**
 * The latest app version. introduction and url arrive URL-encoded; forcedUpdating ends with
 * "true" when the update may not be skipped.
 */
public class Version {
	private int versionCode;
	private String forcedUpdating;
	private String introduction;
	private String url;
	private String apkName;

	public int getVersionCode() {
		return versionCode;
	}

	public String getForcedUpdating() {
		return forcedUpdating;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getUrl() {
		return url;
	}

	public String getApkName() {
		return apkName;
	}
}
