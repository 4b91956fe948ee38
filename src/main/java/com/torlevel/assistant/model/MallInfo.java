package com.torlevel.assistant.model;

/**
 * An item of the diamond mall. price, totalNumber and salesNumber are numbers sent as strings;
 * mallInfoId, price and name are joined with "-" into a view tag, so none may contain "-".
 */
public class MallInfo {
	private String mallInfoId;
	private String name;
	private String icon;
	private String price;
	private String totalNumber;
	private String salesNumber;

	public String getMallInfoId() {
		return mallInfoId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getPrice() {
		return price;
	}

	public String getTotalNumber() {
		return totalNumber;
	}

	public String getSalesNumber() {
		return salesNumber;
	}
}
