/*
 * Serializable record of one cached offer. It stores the offer's source URL, its download and
 * cache paths, its timestamps and its download state, plus size and lead-video fields for app and
 * video offers. It only stores values: each setter writes its field unchecked. Download states are
 * the STATUS_ constants kept as plain ints.
 */
package com.fennora.sdk.model;

import java.io.Serializable;

public class CachedOffer implements Serializable {
	/**
	 * Codes 0 to 4 for statusDownload; nothing in this class rejects other ints.
	 */
	public static final int STATUS_DOWN_SUC = 0;
	public static final int STATUS_DOWN_FAIL = 1;
	public static final int STATUS_DOWN_PENDING = 2;
	public static final int STATUS_DOWN_DOWNING = 3;
	public static final int STATUS_UNZIP_MD5_FAIL = 4;

	private String pid; // 广告位id
	/**
	 * Starts at -1 rather than 0, so an unset type can be told apart from any non-negative type.
	 */
	private int offerType = -1;
	private String campaignid;// offer id
	private String srcUrl;// offer 包的下载地址
	private String version;// application version
	private long stampUpdate;// update time
	private long stampCreate;// create time
	/**
	 * The default 0 equals STATUS_DOWN_SUC, so a new object reads as downloaded until a status is
	 * set.
	 */
	private int statusDownload;// 0=下载成功 1=下载失败 2=等待下载
	private String precachePath;// 下载后存储路径
	private String cachePath;// offer 缓存路径
	// app offer增加字段
	private String app_size = "0";// app大小
	// video offer增加字段
	private int statusDownloadLeadVideo;
	private String creativeid;
	private String ige_leadvideo_filesize = "0";// 视频类文件大小
	private String leadVideoPath;// 视频路径

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getStatusDownloadLeadVideo() {
		return statusDownloadLeadVideo;
	}

	public void setStatusDownloadLeadVideo(int statusDownloadLeadVideo) {
		this.statusDownloadLeadVideo = statusDownloadLeadVideo;
	}

	public String getIge_leadvideo_filesize() {
		return ige_leadvideo_filesize;
	}

	public void setIge_leadvideo_filesize(String ige_leadvideo_filesize) {
		this.ige_leadvideo_filesize = ige_leadvideo_filesize;
	}

	public String getLeadVideoPath() {
		return leadVideoPath;
	}

	public void setLeadVideoPath(String leadVideoPath) {
		this.leadVideoPath = leadVideoPath;
	}

	public String getApp_size() {
		return app_size;
	}

	public void setApp_size(String app_size) {
		this.app_size = app_size;
	}

	public int getOfferType() {
		return offerType;
	}

	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}

	public String getCampaignid() {
		return campaignid;
	}

	public void setCampaignid(String campaignid) {
		this.campaignid = campaignid;
	}

	public String getCreativeid() {
		return creativeid;
	}

	public void setCreativeid(String creativeid) {
		this.creativeid = creativeid;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getStampUpdate() {
		return stampUpdate;
	}

	public void setStampUpdate(long stampUpdate) {
		this.stampUpdate = stampUpdate;
	}

	public long getStampCreate() {
		return stampCreate;
	}

	public void setStampCreate(long stampCreate) {
		this.stampCreate = stampCreate;
	}

	public int getStatusDownload() {
		return statusDownload;
	}

	public void setStatusDownload(int statusDownload) {
		this.statusDownload = statusDownload;
	}

	public String getPrecachePath() {
		return precachePath;
	}

	public void setPrecachePath(String precachePath) {
		this.precachePath = precachePath;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
}
