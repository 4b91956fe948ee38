package com.torlevel.assistant.model;

/**
 * A hot-search entry; the game itself is the nested gameInfo object.
 */
public class HotGameInfo {
	private GameInfo gameInfo;

	public GameInfo getGameInfo() {
		return gameInfo;
	}
}
