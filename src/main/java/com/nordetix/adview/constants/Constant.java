/*
 * Shared constants for the ad-view code: log tags for each control, message codes 0 to 6 for the
 * handler, ad type codes 1 to 8, negative request result codes, session codes, key names used when
 * reporting a display error, retry counts and a cache time limit. The groups reuse small numbers:
 * sessionValid and handlerRefreshBanner are both 0, and BannerIcon and handlerGetBannerPic are
 * both 1. A value must therefore be compared only against its own group. saveAdOutTime is 24 × 60
 * × 60 × 1000 = 86,400,000 milliseconds, which fits in an int. The ad type codes are what AdViewDB
 * stores in its ad_type column when callers pass them.
 */
package com.nordetix.adview.constants;

public class Constant {

	/** 打印标识 */
	public static final String AdlayoutTag = "AdlayoutSDK";

	/** NordetixBanner 控件 */
	public static final String BannerTag = "nordetixBannerView";

	/** NordetixIcon 控件 */
	public static final String IconTag = "nordetixIconView";

	/** NordetixPopup 控件 */
	public static final String PopupTag = "nordetixPopupView";

	/**
	 * Log tag for the manager, kept next to the per-control tags above.
	 */
	public static final String ManagerTag = "NordetixManager";

	// 标记 控件返回：刷新广告
	public static final int handlerRefreshBanner = 0;

	// 标记 控件返回：获取Banner信息
	public static final int handlerGetBannerPic = 1;

	// 标记 控件返回：获取Banner Icon信息
	public static final int handlerGetBannerIconPic = 2;

	// 标记 控件返回：获取icon信息
	public static final int handlerGetIconPic = 3;

	// 标记 控件返回：获取弹出全屏Icon信息
	public static final int handlerGetIconPopPic = 4;

	// 标记 控件返回:获取弹出全屏信息
	public static final int handlerGetPopupPic = 5;

	// 标记 Banner adType
	public static final int BannerIcon = 1;

	/**
	 * Each ad type code from 1 to 8 is distinct, so a plain equality test picks one case; this one
	 * is the picture banner.
	 */
	public static final int BannerPic = 2;

	public static final int PopupPic = 3;

	public static final int PopupHtml5 = 4;

	/**
	 * The Icon codes come in pairs, an HTML5 form at 5 and 6 and a picture form at 7 and 8, for
	 * the first and second icon.
	 */
	public static final int Icon1Html5 = 5;

	public static final int Icon2Html5 = 6;

	public static final int Icon1Pic = 7;

	public static final int Icon2Pic = 8;

	// 标记Banner请求成功
	public static final int handlerListCodeSucceed = -1;

	// 标记Banner无填充
	public static final int handlerNOFill = -4;

	// 标记Banner请求失败
	public static final int handlerListCodeFailed = -2;

	// 标记 请求Json信息中的ListMessage标准repose情况
	public static final String handlerListMessageFailed = "Network_Connection_Failed";

	// 标记 图片加载失败
	public static final int handlerIamgeFailed = -3;

	// 图片加载失败后重试次数
	public final static int loadImageFailedTime = 3;

	// 广告缓存存满后最长缓存时间，超出后删除全部
	public final static int saveAdOutTime = 24 * 60 * 60 * 1000;

	// 判定a记是否为弹出全屏ICON广告
	public static final int handlerPopOnclick = 6;

	// 网络连续请求失败次数（－－－－session无效）
	public static final int httpFailedTime = 3;

	// RequeseCode 错误码，标识业务Session无效
	public static final int sessionInvalid = -5;

	// RequeseCode 错误码，标识业务Session其他异常
	public static final int sessionOtherError = -6;

	// RequeseCode 错误码，标识业务Session有效
	public static final int sessionValid = 0;

	// session无效时,获取的message标志
	public static final String sessionInvalidMessage = "sessionId_invalid";

	// session无效 退出
	public static final String sentSession = "sessionId";

	// 广告显示错误标签
	public static final String countRuntime = "Runtime";

	// 广告显示错误plmKey
	public static final String countPlmKey = "plmKey";

	// 广告显示错误Plmid
	public static final String countPlmId = "plmId";

	// 广告显示错误adinfoId
	public static final String countAdinfoId = "adinfoId";

	// 广告显示错误AdId
	public static final String countAdId = "adId";

	// 广告显示错误AdType
	public static final String countAdType = "adType";
	/**
	 * request
	 */
	// 广告显示错误requestTime
	public static final String countRequestTime = "requestTime";

	// 广告显示错误label
	public static final String countLabel = "label";

	// 广告显示错误sdkCode
	public static final String countSdkCode = "sdkCode";

	// 广告显示错误errorText
	public static final String countErrorText = "errorText";

	// 广告显示错误retCode
	public static final String countRetCode = "retCode";

	/**
	 * Key name under which a set of ad info ids is sent.
	 */
	public static final String sentAdinfo_ids = "adinfo_ids";

	/**
	 * Begins with a slash, so it can be appended straight to a directory path without adding a
	 * separator.
	 */
	public static final String SDImageUrl = "/nordetixImage";

}
