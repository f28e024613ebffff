/*
 * Field names used to build requests to the ad server and to read fields from its JSON replies.
 */
package com.nordetix.adview.constants;

/**
 * Json 访问 及返回值取出时 数据字段 定义
 */
public class JsonParam {

	public static final String status = "status";

	public static final String runTime = "runtime";

	/**
	 * The status values 0, 1 and 2 are compared against the number found under the status key.
	 */
	public static final int statu_ok = 0;

	public static final int statu_timeOUt = 1;

	public static final int statu_other = 2;

	public static final String resultMessage = "message";

	public static final String list = "list";

	public static final String adType = "adType";

	public static final String ad_id = "ad_id";

	public static final String adinfo_id = "adinfo_id";

	public static final String text = "text";

	public static final String link_url = "link_url";

	public static final String icon_url = "icon_url";

	public static final String icon_url1 = "icon_url1";

	public static final String isIdle ="isIdle";
}
