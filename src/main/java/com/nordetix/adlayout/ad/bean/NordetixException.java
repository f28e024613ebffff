package com.nordetix.adlayout.ad.bean;

/** 异常
 */
public class NordetixException extends RuntimeException{

	private static final long serialVersionUID = 9128676398240800358L;
	/**
	 * Stays null when a constructor without an ErrorCode is used, so callers of getErrorCode must
	 * handle null.
	 */
	private ErrorCode  errorCode = null;
	/**
	 * Constructs a new {@code Exception} that includes the current stack trace.
	 */
	public NordetixException() {
	}

	/**
	 * This constructor leaves the detail message null. The exception is unchecked, so callers are
	 * not forced to catch it.
	 */
	public NordetixException(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
	public NordetixException(ErrorCode errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}
	
	
	public NordetixException(ErrorCode errorCode, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public NordetixException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace, the
	 * specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public NordetixException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public NordetixException(Throwable throwable) {
		super(throwable);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
	
}
