package com.torlevel.assistant.model;

import java.io.Serializable;

/**
 * A gold or diamond transaction. inorOutType "0" is income, anything else an expense.
 * Serializable because a row is handed to TrafficInfoActivity as the "info" extra.
 */
public class TrafficInfo implements Serializable {
	private String orderId;
	private String subject;
	private String totalFee;
	private String inorOutType;
	private String modeOfPayment;
	private String logTime;

	public String getOrderId() {
		return orderId;
	}

	public String getSubject() {
		return subject;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getInorOutType() {
		return inorOutType;
	}

	public String getModeOfPayment() {
		return modeOfPayment;
	}

	public String getLogTime() {
		return logTime;
	}
}
