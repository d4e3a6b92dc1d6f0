/*
 * Plain holder for one offer's display and launch data: names and titles, icon, link, package,
 * category, type and id. Setters store their values unchecked.
 */
package com.fennora.sdk.model;

/**
 * This class represents an offer information
 *
 */
public class OfferInfo {
	private String name; // 名称
	private String subtitle;
	private String iconUrl; // icon
	/**
	 * Starts at -1, so an unset type differs from the 0 that appId holds before it is set.
	 */
	private int offerType = -1;
	private String url;
	private String packageName;
	private String category;
	private int appId;// offer id
	private String title;// 摘要

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOfferType() {
		return offerType;
	}

	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

}
