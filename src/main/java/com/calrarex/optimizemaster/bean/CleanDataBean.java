/*
 * A plain holder. Both strings are stored exactly as given, so any parsing back to numbers or
 * dates happens outside it.
 */
package com.calrarex.optimizemaster.bean;

/**
 * One clean history row, both values already formatted for display.
 */
public class CleanDataBean {
	private String cleansize;
	private String cleandate;

	public String getCleansize() {
		return cleansize;
	}
	public void setCleansize(String cleansize) {
		this.cleansize = cleansize;
	}
	public String getCleandate() {
		return cleandate;
	}
	public void setCleandate(String cleandate) {
		this.cleandate = cleandate;
	}
}
