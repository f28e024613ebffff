package com.nordetix.adview;

/**
 * 自主广告View 失败回调的错误类型
 */
public enum NordetixError {

	/** session 失效 */
	SESSION_INVALIB,

	/** 获取广告列表失败 */
	RCAD_LIST_FAILED,

	/** 图片下载失败 */
	RC_IMAGHE_FALILED,

	/** 没有广告 */
	NO_FILL,

	/** 无法连接服务器 */
	SERVER_NOT_CONNECT,

	/** 其它错误 */
	RC_ERROR
}
