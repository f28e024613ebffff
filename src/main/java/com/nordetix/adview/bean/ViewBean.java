/*
 * Plain holder for one ad's fields, filled through setters and read through getters with no checks
 * or conversion; AdViewDB reads adinfo_id and ad_id from it when recording a package. String
 * fields stay null until set.
 */
package com.nordetix.adview.bean;

public class ViewBean {

	private String adinfo_id;

	private String ad_id;

	private String text;

	private String link_url;

	/**
	 * Starts at 0 until set, which matches none of the Constant ad type codes 1 to 8.
	 */
	private int adType;

	private String icon_url;

	private String icon_url1;

	public String getIcon_url1() {
		return icon_url1;
	}

	public void setIcon_url1(String icon_url1) {
		this.icon_url1 = icon_url1;
	}

	public String getAdinfo_id() {
		return adinfo_id;
	}

	public void setAdinfo_id(String adinfo_id) {
		this.adinfo_id = adinfo_id;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

}
