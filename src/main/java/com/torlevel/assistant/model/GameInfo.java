package com.torlevel.assistant.model;

import com.torlevel.assistant.sqlite.Table;
import com.torlevel.assistant.util.download.DownloadFile;

/**
 * A game of the catalogue as the server sends it, together with the local state of its
 * download: state code, progress, file, list position and the running downloader.
 * Stored by FinalDB in the "downloadtask" table, one column per field (the downloader excepted).
 */
@Table(name = "downloadtask")
public class GameInfo {
	private String id;
	private String gameName;
	private String gameShortName;
	private String gameIcon;
	private String gamePackageName;
	private String gameType;
	private String gameTypeName;
	private String gameDevelopers;
	private String gameOnlineTime;
	private String gameOfflineTime;
	private String introduction;
	private String size;
	private String downloadTimes;
	private String downloadUrl;
	private String originalUrl;
	private String recommended;
	private String starLevel;
	private String userType;
	private String userTypeName;
	private String versions;
	private String vote;
	private String vote_1;
	private String vote_2;
	private String comment;
	/**
	 * The game's gift packs as the text of a JSON array; it is parsed again into GiftPackInfo
	 * objects when needed and stored as text.
	 */
	private String giftPackList;
	/**
	 * Download state code: 0 not downloaded, 2 installed, 3 interrupted, 4 pause, 5 failed,
	 * 6 downloaded (ready to install), 7 downloading, 8 download again, 13 paused. It starts
	 * at 0 so that a game built from server data or a DAO row has a usable state.
	 */
	private Integer downloadState = 0;
	/**
	 * Position of the game in the list it is shown in.
	 */
	private int position;
	private int pId;
	private int secondpId;
	/**
	 * Total size of the apk, formatted for display; null until the download reports it.
	 */
	private String fileSize;
	private String percentage;
	private String filePath;
	/**
	 * Bytes downloaded so far (currentProgress) and total bytes of the apk (progressCount).
	 */
	private long currentProgress;
	private long progressCount;
	/**
	 * True while the game has no row in the download manager yet.
	 */
	private boolean firstDownload;
	/**
	 * The running downloader of this game. Not data: neither stored nor sent (transient).
	 */
	private transient DownloadFile downloadFile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameShortName() {
		return gameShortName;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	public String getGamePackageName() {
		return gamePackageName;
	}

	public void setGamePackageName(String gamePackageName) {
		this.gamePackageName = gamePackageName;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getGameTypeName() {
		return gameTypeName;
	}

	public void setGameTypeName(String gameTypeName) {
		this.gameTypeName = gameTypeName;
	}

	public String getGameDevelopers() {
		return gameDevelopers;
	}

	public void setGameDevelopers(String gameDevelopers) {
		this.gameDevelopers = gameDevelopers;
	}

	public String getGameOnlineTime() {
		return gameOnlineTime;
	}

	public void setGameOnlineTime(String gameOnlineTime) {
		this.gameOnlineTime = gameOnlineTime;
	}

	public String getGameOfflineTime() {
		return gameOfflineTime;
	}

	public void setGameOfflineTime(String gameOfflineTime) {
		this.gameOfflineTime = gameOfflineTime;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getRecommended() {
		return recommended;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserTypeName() {
		return userTypeName;
	}

	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
	}

	public String getVersions() {
		return versions;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public String getVote_1() {
		return vote_1;
	}

	public void setVote_1(String vote_1) {
		this.vote_1 = vote_1;
	}

	public String getVote_2() {
		return vote_2;
	}

	public void setVote_2(String vote_2) {
		this.vote_2 = vote_2;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getGiftPackList() {
		return giftPackList;
	}

	public void setGiftPackList(String giftPackList) {
		this.giftPackList = giftPackList;
	}

	public Integer getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(Integer downloadState) {
		this.downloadState = downloadState;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public int getSecondpId() {
		return secondpId;
	}

	public void setSecondpId(int secondpId) {
		this.secondpId = secondpId;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public boolean isFirstDownload() {
		return firstDownload;
	}

	public void setFirstDownload(boolean firstDownload) {
		this.firstDownload = firstDownload;
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}
}
