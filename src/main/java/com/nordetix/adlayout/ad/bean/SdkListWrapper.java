/*
 * Serializable holder for a list of SdkBean entries plus host and default sdk codes and strings;
 * each code is -1 until set. Unlike ConfiguredSdkListWrapper, it keeps one default code for all ad
 * types and has no lookup, so callers scan sdklist themselves.
 */
package com.nordetix.adlayout.ad.bean;

import java.io.Serializable;
import java.util.List;

public class SdkListWrapper implements Serializable{
	private static final long serialVersionUID = 1626089126003465085L;
	private int hostSdkCode = -1;
	private int defSdkCode = -1;
	private List<SdkBean> sdklist;
	
	private String hostSdkString;
	private String defSdkString;
	public List<SdkBean> getSdklist() {
		return sdklist;
	}
	public void setSdklist(List<SdkBean> sdklist) {
		this.sdklist = sdklist;
	}
	public int getHostSdkCode() {
		return hostSdkCode;
	}
	public void setHostSdkCode(int hostSdkCode) {
		this.hostSdkCode = hostSdkCode;
	}
	public int getDefSdkCode() {
		return defSdkCode;
	}
	public void setDefSdkCode(int defSdkCode) {
		this.defSdkCode = defSdkCode;
	}
	public String getHostSdkString() {
		return hostSdkString;
	}
	public void setHostSdkString(String hostSdkString) {
		this.hostSdkString = hostSdkString;
	}
	public String getDefSdkString() {
		return defSdkString;
	}
	public void setDefSdkString(String defSdkString) {
		this.defSdkString = defSdkString;
	}
	@Override
	public String toString() {
		// Printing sdklist calls each SdkBean's toString, so the keys appear as contents.
		return "SdkListWrapper [<hostSdkCode>=" + hostSdkCode + ", <hostSdkString>=" + hostSdkString + ", <defSdkCode>="
				+ defSdkCode + ", <defSdkString>=" + defSdkString + ", <sdklist>=" + sdklist + "]";
	}
	
}
