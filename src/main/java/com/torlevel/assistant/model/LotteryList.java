/*
 * Pairs one LotteryInfo with one PrizeInfo; despite the List suffix, each field holds a single
 * object rather than a collection, and both start null.
 */
package com.torlevel.assistant.model;

public class LotteryList {
	private LotteryInfo lotteryInfoList;
	private PrizeInfo prizeInfoList;
	
	public LotteryInfo getLotteryInfoList() {
		return lotteryInfoList;
	}

	public void setLotteryInfoList(LotteryInfo lotteryInfoList) {
		this.lotteryInfoList = lotteryInfoList;
	}

	public PrizeInfo getPrizeInfoList() {
		return prizeInfoList;
	}

	public void setPrizeInfoList(PrizeInfo prizeInfoList) {
		this.prizeInfoList = prizeInfoList;
	}	

}
