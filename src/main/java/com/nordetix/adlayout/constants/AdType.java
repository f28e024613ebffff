/*
 * Ad formats, each carrying the integer code that getCode returns.
 */
package com.nordetix.adlayout.constants;

public enum AdType {
	BANNER(1), POPUP(2), ICON(3), FULLSCREEN(4), VEDIO(5);
	int code;

	private AdType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
