package com.torlevel.assistant.util.download;

/**
 * Marks the classes that take part in downloading games: the download and delete tasks, the
 * screens, adapter, listener and receivers that show or change a game's download state. It
 * declares nothing, so it adds no name to the classes that implement it.
 *
 * The state codes they share are written as literals (GameInfo.downloadState and the
 * "downloadType" broadcast extra): 0 not downloaded, 2 installed, 3 interrupted (continue),
 * 4 pause, 5 failed, 6 downloaded (install), 7 downloading, 8 download again after a delete,
 * 13 paused (click to resume).
 */
public interface ContentValue {
}
