/*
 * Application subclass that keeps download state shared across the app: three single GameInfo
 * slots and a map of GameInfo keyed by string.
 */
package com.torlevel.assistant.model;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Downloads extends Application {

	private GameInfo stopOrStartDownloadItem;
	private GameInfo startDownloadItem;
	private GameInfo downloadSuccess;
	/**
	 * Starts as an empty HashMap, so it is non-null unless setDownloadItems passes null.
	 */
	private Map<String, GameInfo> downloadItems = new HashMap<String, GameInfo>();

	public GameInfo getStopOrStartDownloadItem() {
		return stopOrStartDownloadItem;
	}

	public void setStopOrStartDownloadItem(GameInfo stopOrStartDownloadItem) {
		this.stopOrStartDownloadItem = stopOrStartDownloadItem;
	}

	public GameInfo getStartDownloadItem() {
		return startDownloadItem;
	}

	public void setStartDownloadItem(GameInfo startDownloadItem) {
		this.startDownloadItem = startDownloadItem;
	}

	public GameInfo getDownloadSuccess() {
		return downloadSuccess;
	}

	public void setDownloadSuccess(GameInfo downloadSuccess) {
		this.downloadSuccess = downloadSuccess;
	}

	/**
	 * Returns the live map, so callers that add or remove entries change the shared state;
	 * setDownloadItems swaps in another map entirely.
	 */
	public Map<String, GameInfo> getDownloadItems() {
		return downloadItems;
	}

	public void setDownloadItems(Map<String, GameInfo> downloadItems) {
		this.downloadItems = downloadItems;
	}

}
