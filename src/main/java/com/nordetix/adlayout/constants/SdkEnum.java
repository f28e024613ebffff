/*
 * Binds each ad network to the factory class that builds its ads, and keeps runtime state on the
 * enum constants themselves. Because each constant exists once per class loader, the code, keys,
 * host flag, configured flag and failure counters set through the setters are shared process-wide.
 * Callers fill this state in, then look a network up by name, by numeric code or by host flag.
 * Failures are counted per ad type, and destroy resets only those counters.
 */
package com.nordetix.adlayout.constants;

import com.nordetix.adlayout.ad.base.AbsAdFactory;
import com.nordetix.adlayout.ad.third.AdMobFactory;
import com.nordetix.adlayout.ad.third.AdlantisFactory;
import com.nordetix.adlayout.ad.third.ChartboostFactory;
import com.nordetix.adlayout.ad.third.FlurryFactory;
import com.nordetix.adlayout.ad.third.ImobileFactory;
import com.nordetix.adlayout.ad.third.InMobiFactory;
import com.nordetix.adlayout.ad.third.MillennialFactory;
import com.nordetix.adlayout.ad.third.MobfoxFactory;
import com.nordetix.adlayout.ad.third.MopubFactory;
import com.nordetix.adlayout.ad.third.NordetixAdviewFactory;
import com.nordetix.adlayout.ad.util.Logger;

public enum SdkEnum {

	ADMOB(AdMobFactory.class),
	INMOBI(InMobiFactory.class), 
	ADLAYOUT(NordetixAdviewFactory.class),
	MMEDIA(MillennialFactory.class),
	FLURRY(FlurryFactory.class), 
	IMOBILE(ImobileFactory.class),
	ADLANTIS(AdlantisFactory.class), 
	MEDIBA(null),
	CHARTBOOST(ChartboostFactory.class),
	NEXAGE(null),
	MOPUB(MopubFactory.class),
	MOBFOX(MobfoxFactory.class);

	/**
	 * MEDIBA and NEXAGE are built with null, so getFactoryClass returns null for them and callers
	 * must check before instantiating.
	 */
	Class<? extends AbsAdFactory> clazz = null;

	private SdkEnum(Class<? extends AbsAdFactory> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Stays -1 until setSdkCode runs, so getSdkEnum(-1) returns the first constant in declaration
	 * order whose code was never set.
	 */
	int sdkCode = -1;
	String keys[];
	boolean isHostSdk = false;
	// 标识是否配置了sdk相关参数
	boolean isConfigured = false;

	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}

	public int getSdkCode() {
		return sdkCode;
	}

	public String[] getKeys() {
		return keys;
	}

	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public Class<? extends AbsAdFactory> getFactoryClass() {
		return clazz;
	}

	public boolean isHostSdk() {
		return isHostSdk;
	}

	public void setHostSdk(boolean isHostSdk) {
		this.isHostSdk = isHostSdk;
	}

	public boolean isConfigured() {
		return isConfigured;
	}

	public void setConfigured(boolean isConfigured) {
		this.isConfigured = isConfigured;
	}

	/** 错误次数 */
	int bannerFailedCount;
	int popupFailedCount;
	int iconFailedCount;

	/** 增加错误次数 */
	public synchronized void countFailedTimes(AdType adType) {
		// Logs the count as it was before this call's increment.
		Logger.i("SdkEnum", "countFailedTimes " + getFailedTimes(adType) + " " + this, null);
		switch (adType) {
		case BANNER:
			bannerFailedCount++;
			break;
		// FULLSCREEN and POPUP share one counter; VEDIO falls to default and is never counted.
		case FULLSCREEN:
		case POPUP:
			popupFailedCount++;
			break;
		case ICON:
			iconFailedCount++;
			break;
		default:
			break;
		}
	}

	/** 获得错误次数 */
	public synchronized int getFailedTimes(AdType adType) {
		// VEDIO, having no counter, always reads 0.
		int count = 0;
		switch (adType) {
		case BANNER:
			count = bannerFailedCount;
			break;
		case FULLSCREEN:
		case POPUP:
			count = popupFailedCount;
			break;
		case ICON:
			count = iconFailedCount;
			break;
		default:
			break;
		}

		return count;
	}

	/** 获得最大错误次数 */
	public int getMaxFaildCount() {
		// A fixed limit of 8; this enum only reports it and never compares the counters against
		// it.
		return 8;
	}

	public static SdkEnum getHostSdk() {
		// Scans in declaration order, so if several constants are flagged as host the earliest
		// wins; returns null when none is flagged.
		for (SdkEnum sdk : SdkEnum.values()) {
			if (sdk.isHostSdk) {
				return sdk;
			}
		}
		return null;
	}

	public static SdkEnum getSdkEnum(String sdkName) {
		for (SdkEnum sdk : SdkEnum.values()) {
			// Case-insensitive match, so "admob" finds ADMOB; a null or unknown name gives null.
			if (sdk.name().equalsIgnoreCase(sdkName)) {
				return sdk;
			}
		}
		return null;
	}

	public static SdkEnum getSdkEnum(int sdkCode) {
		for (SdkEnum sdk : SdkEnum.values()) {
			if (sdk.sdkCode == sdkCode) {
				return sdk;
			}
		}
		return null;
	}

	public static String describeAll() {

		SdkEnum sdks[] = SdkEnum.values();
		StringBuffer sb = new StringBuffer();

		for (SdkEnum sdk : sdks) {
			// Each entry reads like "ADMOB code:3 isHostSdk false isConfigured true keys k1 k2 |
			// ", and an unset keys array prints "null | ".
			sb.append(sdk.name()).append(" code:" + sdk.getSdkCode()).append(" isHostSdk ")
					.append(sdk.isHostSdk()).append(" isConfigured ").append(sdk.isConfigured);

			String keys[] = sdk.getKeys();

			sb.append(" keys ");
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					sb.append(keys[i]).append(" ");
				}
				sb.append("| ");
			} else {
				sb.append("null | ");
			}
		}

		return sb.toString();
	}

	/**
	 * Clears only the failure counters; codes, keys and the host and configured flags keep their
	 * values.
	 */
	public static void destroy() {
		for (SdkEnum sdk : SdkEnum.values()) {
			sdk.bannerFailedCount = 0;
			sdk.popupFailedCount = 0;
			sdk.iconFailedCount = 0;
		}

	}

}
