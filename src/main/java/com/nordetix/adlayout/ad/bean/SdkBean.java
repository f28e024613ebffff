/*
 * Serializable description of one sdk chosen for a task: task id and name, sdk code, skipped sdk
 * code and its string, show time and keys. Numeric fields start at -1 to mark them unset, and the
 * getters return the stored references, including the key array.
 */
package com.nordetix.adlayout.ad.bean;

import java.io.Serializable;
import java.util.Arrays;

public class SdkBean implements Serializable{
    private static final long serialVersionUID = 1626089126003465085L;
	private int taskId = -1;
	private String taskName;
	private int sdkCode = -1;
	private int skipSdk = -1;
	private String sdkString;								//用于生产ads的 json格式字符串
	private String skipSdkString;

	private int showTime =-1;
	
	/**
	 * Uses the C-style array declaration, which has the same type as String[] sdkKeys.
	 */
	private String sdkKeys[];

	public int getSdkCode() {
		return sdkCode;
	}

	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}

	public String[] getSdkKeys() {
		return sdkKeys;
	}

	public void setSdkKeys(String[] sdkKeys) {
		this.sdkKeys = sdkKeys;
	}

	public int getSkipSdk() {
		return skipSdk;
	}

	public void setSkipSdk(int skipSdk) {
		this.skipSdk = skipSdk;
	}
	public int getShowTime(){
		return showTime;
	}
	
	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getSdkString() {
		return sdkString;
	}

	public void setSdkString(String sdkString) {
		this.sdkString = sdkString;
	}

	public String getSkipSdkString() {
		return skipSdkString;
	}

	public void setSkipSdkString(String skipSdkString) {
		this.skipSdkString = skipSdkString;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the key contents, or "null" when no keys are set.
		return "SdkBean [taskId=" + taskId + ", taskName=" + taskName + ", sdkCode=" + sdkCode + ", skipSdk="
				+ skipSdk + ", sdkString=" + sdkString + ", skipSdkString=" + skipSdkString+", showTime=" + showTime+", sdkKeys=" + Arrays.toString(sdkKeys)
				+ "]";
	}
	
}
