/*
 * Pairs an ErrorCode with a text explaining why an ad request failed; both are fixed in the
 * constructor, only read afterwards, and printed together by toString.
 */
package com.nordetix.adlayout.ad.bean;

/**
 * 广告请求失败的错误码及说明
 */
public class WrappedError {

	private ErrorCode errorCode;
	private String message;

	public WrappedError(ErrorCode errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "WrappedError [errorCode=" + errorCode + ", message=" + message + "]";
	}
}
