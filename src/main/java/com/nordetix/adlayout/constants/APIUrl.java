/*
 * Builds every server endpoint by appending a relative path to one shared base address, so each
 * constant is a complete URL once the class is initialized. Some pairs of names carry the same
 * string: the host and polymerize show and click counters equal the matching *_STATICS_URL
 * constants.
 */
package com.nordetix.adlayout.constants;

public class APIUrl {

	/**
	 * Every public constant below is concatenated from this value during class initialization, so
	 * changing it moves every endpoint at once.
	 */
	private static final String BASE_URL = "http://adserver.example/AdlayoutBossWeb/";

	public static final String SESSION_URL = BASE_URL + "user/createUserSession.do";
	public static final String SDKLIST_URL = BASE_URL + "platform/getPlatform.do";
	public static final String bannerAddress = BASE_URL + "advertising/getAdvertsingsBanner.do";
	public static final String popupAddress = BASE_URL + "advertising/getAdvertsingsPopup.do";
	public static final String iconAddress = BASE_URL + "advertising/getAdvertsingsIcon.do";
	public static final String countShowAddress = BASE_URL + "log/ShowHost.do";
	public static final String countOnClickedAddress = BASE_URL + "log/ClickHost.do";

	public static final String REQUEST_STATICS_URL = BASE_URL + "log/PlatformRequest.do";
	public static final String JUMP_STATICS_URL = BASE_URL + "log/FailJumpPolymerize.do";

	/**
	 * Same path strings as SHOW_POLYMERIZE_AD_STATICS_URL and CLICK_POLYMERIZE_AD_STATICS_URL
	 * below, so either name reaches the same endpoint.
	 */
	public static final String countThirdShowAddress = BASE_URL + "log/ShowPolymerize.do";
	public static final String countThirdOnClickedAddress = BASE_URL + "log/ClickPolymerize.do";

	public static final String SHOW_POLYMERIZE_AD_STATICS_URL = BASE_URL
			+ "log/ShowPolymerize.do";
	public static final String CLICK_POLYMERIZE_AD_STATICS_URL = BASE_URL
			+ "log/ClickPolymerize.do";
	public static final String SHOW_HOST_AD_STATICS_URL = BASE_URL + "log/ShowHost.do";
	public static final String CLICK_HOST_AD_STATICS_URL = BASE_URL + "log/ClickHost.do";

}
