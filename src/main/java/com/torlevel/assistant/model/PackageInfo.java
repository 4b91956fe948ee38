/*
 * Serializable data holder for one privilege bag. It carries identity, name and image links,
 * remaining and claimed counts, details, level and type, plus a shared game id, nnicom fields, a
 * conversion code and two times. Every value is a string with a plain getter and setter and no
 * checks.
 */
package com.torlevel.assistant.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing
 * fields makes earlier serialized copies fail to deserialize.
 */
public class PackageInfo implements Serializable {
	private String privilegeBagId;
	private String privilegeBagName;
	private String privilegeBagImageURL;
	/**
	 * Remain and claimed are counts held as strings, so compare or add them only after parsing.
	 */
	private String privilegeBagRemain;
	private String privilegeBagClaimed;
	private String privilegeBagDetails;
	private String privilegeBagLevel;
	private String privilegeBagType;
	private String shareGameid;
	/**
	 * nnicomIntegration and nnicomStatus are plain strings, and no allowed values are enforced
	 * here.
	 */
	private String nnicomIntegration;
	private String nnicomStatus;
	/**
	 * conversionCode stays null until setConversionCode runs, so check for null before showing it.
	 */
	private String conversionCode;
	/**
	 * Both times are strings in whatever format they were set with; no parsing happens here.
	 */
	private String toFinishPackTime;
	private String toGetPackTime;
	/**
	 * A second image link, separate from privilegeBagImageURL; each one is set on its own.
	 */
	private String giftPackDetailImageURL;

	public String getShareGameid() {
		return shareGameid;
	}

	public void setShareGameid(String shareGameid) {
		this.shareGameid = shareGameid;
	}

	public String getPrivilegeBagId() {
		return privilegeBagId;
	}

	public void setPrivilegeBagId(String privilegeBagId) {
		this.privilegeBagId = privilegeBagId;
	}

	public String getPrivilegeBagImageURL() {
		return privilegeBagImageURL;
	}

	public void setPrivilegeBagImageURL(String privilegeBagImageURL) {
		this.privilegeBagImageURL = privilegeBagImageURL;
	}

	public String getPrivilegeBagName() {
		return privilegeBagName;
	}

	public void setPrivilegeBagName(String privilegeBagName) {
		this.privilegeBagName = privilegeBagName;
	}

	public String getPrivilegeBagRemain() {
		return privilegeBagRemain;
	}

	public void setPrivilegeBagRemain(String privilegeBagRemain) {
		this.privilegeBagRemain = privilegeBagRemain;
	}

	public String getPrivilegeBagClaimed() {
		return privilegeBagClaimed;
	}

	public void setPrivilegeBagClaimed(String privilegeBagClaimed) {
		this.privilegeBagClaimed = privilegeBagClaimed;
	}

	public String getPrivilegeBagDetails() {
		return privilegeBagDetails;
	}

	public void setPrivilegeBagDetails(String privilegeBagDetails) {
		this.privilegeBagDetails = privilegeBagDetails;
	}

	public String getPrivilegeBagLevel() {
		return privilegeBagLevel;
	}

	public void setPrivilegeBagLevel(String privilegeBagLevel) {
		this.privilegeBagLevel = privilegeBagLevel;
	}

	public String getPrivilegeBagType() {
		return privilegeBagType;
	}

	public void setPrivilegeBagType(String privilegeBagType) {
		this.privilegeBagType = privilegeBagType;
	}

	public String getNnicomIntegration() {
		return nnicomIntegration;
	}

	public void setNnicomIntegration(String nnicomIntegration) {
		this.nnicomIntegration = nnicomIntegration;
	}

	public String getNnicomStatus() {
		return nnicomStatus;
	}

	public void setNnicomStatus(String nnicomStatus) {
		this.nnicomStatus = nnicomStatus;
	}

	public String getConversionCode() {
		return conversionCode;
	}

	public void setConversionCode(String conversionCode) {
		this.conversionCode = conversionCode;
	}

	public String getToGetPackTime() {
		return toGetPackTime;
	}

	public void setToGetPackTime(String toGetPackTime) {
		this.toGetPackTime = toGetPackTime;
	}

	public String getToFinishPackTime() {
		return toFinishPackTime;
	}

	public void setToFinishPackTime(String toFinishPackTime) {
		this.toFinishPackTime = toFinishPackTime;
	}

	public String getGiftPackDetailImageURL() {
		return giftPackDetailImageURL;
	}

	public void setGiftPackDetailImageURL(String giftPackDetailImageURL) {
		this.giftPackDetailImageURL = giftPackDetailImageURL;
	}

}
