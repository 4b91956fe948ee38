package com.torlevel.assistant.model;

/**
 * An app installed on the device, known by its package name (filled from the PackageManager
 * by Utils.getAppPackageList).
 */
public class MobileAppInfo {
	private String packageName;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
