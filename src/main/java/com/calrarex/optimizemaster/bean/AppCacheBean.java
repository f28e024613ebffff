/*
 * A plain get/set holder with no checks: every field stays null or 0 until a caller sets it.
 */
package com.calrarex.optimizemaster.bean;

import android.graphics.drawable.Drawable;

/**
 * An app with cache: icon, label, cache size in bytes and package name.
 */
public class AppCacheBean {
	private Drawable icon;
	private String name;
	/**
	 * A long, so sizes above 2,147,483,647 bytes (about 2 GB) still fit.
	 */
	private long cachesize;
	private String packagename;

	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getCachesize() {
		return cachesize;
	}
	public void setCachesize(long cachesize) {
		this.cachesize = cachesize;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
}
