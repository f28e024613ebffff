/*
 * Keeps a serializable list of configured sdks with the code of a host sdk and a default sdk code
 * for each ad type. Its lookups scan sdklist for a matching code. A code of -1 means unset, and
 * the host and default lookups return null for it instead of matching an entry whose own code is
 * -1. sdklist must be set before any lookup, because each loop iterates it directly.
 */
package com.nordetix.adlayout.ad.bean;

import com.nordetix.adlayout.constants.AdType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ConfiguredSdkListWrapper implements Serializable {
	private static final long serialVersionUID = 16269126003678885L;
	private int hostSdkCode = -1;
	private int defBannerSdkCode = -1;
	private int defIconSdkCode = -1;
	private int defPopupSdkCode = -1;
	private int defFullscreenSdkCode = -1;

	private List<ConfiguredSdk> sdklist;

	public int getHostSdkCode() {
		return hostSdkCode;
	}

	/**
	 * Returns the first entry whose code equals hostSdkCode, or null when that code is -1 or not
	 * in the list.
	 */
	public ConfiguredSdk getHostSdk(){
		for (ConfiguredSdk sdk : sdklist) {
			if(hostSdkCode != -1 && sdk.getSdkCode() == hostSdkCode)
				return sdk;
		}
		return null;
	}
	
	public void setHostSdkCode(int hostSdkCode) {
		this.hostSdkCode = hostSdkCode;
	}
	
	/**
	 * A host sdk must be found; if getHostSdk returns null, the next line throws
	 * NullPointerException.
	 */
	public void setHostSdkKeys(String[] hostSdkKeys) {
		ConfiguredSdk hostSdk = getHostSdk();
		hostSdk.setSdkKeys(hostSdkKeys);
	}
	
	/**
	 * Maps the type to its default code, for example FULLSCREEN to defFullscreenSdkCode. A type
	 * with no case keeps -1, so the result is null.
	 */
	public ConfiguredSdk getDefSdk(AdType type){
		int defSdkCode = -1;
		switch (type) {
		case BANNER:
			defSdkCode = defBannerSdkCode;
			break;
		case POPUP:
			defSdkCode = defPopupSdkCode;
			break;
		case ICON:
			defSdkCode = defIconSdkCode;
			break;
		case FULLSCREEN:
			defSdkCode = defFullscreenSdkCode;
			break;
		default:
			break;
		}
		for (ConfiguredSdk sdk : sdklist) {
			if(defSdkCode != -1 && sdk.getSdkCode() == defSdkCode)
				return sdk;
		}
		return null;
	}

	public List<ConfiguredSdk> getSdklist() {
		return sdklist;
	}
	
	/**
	 * Unboxes sdkCode, so a null argument throws NullPointerException. Unlike the other lookups it
	 * does not skip -1, so -1 matches an entry whose code was never set.
	 */
	public ConfiguredSdk getSdk(Integer sdkCode){
		for (ConfiguredSdk sdk : sdklist) {
			if(sdk.getSdkCode() == sdkCode.intValue())
				return sdk;
		}
		return null;
	}

	public void setSdklist(List<ConfiguredSdk> sdklist) {
		this.sdklist = sdklist;
	}


	@Override
	public String toString() {
		return "ConfiguredSdkListWrapper [<hostSdkCode>=" + hostSdkCode
				+ ", <defSdkCode>=" 
				+ defBannerSdkCode + " "+defIconSdkCode+" "+defPopupSdkCode+" "+defFullscreenSdkCode+", <sdklist>="
				+ sdklist + "]";
	}

	/**
	 * Uses the same mapping as getDefSdk but without the list scan, so it works while sdklist is
	 * null.
	 */
	public int getDefSdkCode(AdType type) {
		int defSdkCode = -1;
		switch (type) {
		case BANNER:
			defSdkCode = defBannerSdkCode;
			break;
		case POPUP:
			defSdkCode = defPopupSdkCode;
			break;
		case ICON:
			defSdkCode = defIconSdkCode;
			break;
		case FULLSCREEN:
			defSdkCode = defFullscreenSdkCode;
			break;
		default:
			break;
		}
		return defSdkCode;
	}

	public int getDefBannerSdkCode() {
		return defBannerSdkCode;
	}
	public void setDefBannerSdkCode(int defBannerSdkCode) {
		this.defBannerSdkCode = defBannerSdkCode;
	}
	public int getDefIconSdkCode() {
		return defIconSdkCode;
	}
	public void setDefIconSdkCode(int defIconSdkCode) {
		this.defIconSdkCode = defIconSdkCode;
	}
	public int getDefPopupSdkCode() {
		return defPopupSdkCode;
	}
	public void setDefPopupSdkCode(int defPopupSdkCode) {
		this.defPopupSdkCode = defPopupSdkCode;
	}
	public int getDefFullscreenSdkCode() {
		return defFullscreenSdkCode;
	}
	public void setDefFullscreenSdkCode(int defFullscreenSdkCode) {
		this.defFullscreenSdkCode = defFullscreenSdkCode;
	}
	
	public static class ConfiguredSdk implements Serializable {
		private int sdkCode = -1;
		private String sdkString;
		private String[] sdkKeys;

		public int getSdkCode() {
			return sdkCode;
		}

		public void setSdkCode(int sdkCode) {
			this.sdkCode = sdkCode;
		}

		public String getSdkString() {
			return sdkString;
		}

		public void setSdkString(String sdkString) {
			this.sdkString = sdkString;
		}

		public String[] getSdkKeys() {
			return sdkKeys;
		}

		public void setSdkKeys(String[] sdkKeys) {
			this.sdkKeys = sdkKeys;
		}

		@Override
		public String toString() {
			return "ConfigedSdk [sdkCode=" + sdkCode + ", sdkString=" + sdkString + ", sdkKeys=" + Arrays.toString(sdkKeys) + "]";
		}
		
	}
}
