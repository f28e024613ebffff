package com.nordetix.adlayout.ad.bean;

/**
 * Carried by NordetixException. CONFIG and SERVER values come from the CMS side, AD values from
 * the ad sdk.
 */
public enum ErrorCode {
	
	/*
	 * CMS内部配置错误
	 */
	CONFIG_ERROR,
	
	/*
	 * 没有默认sdk
	 */
	NO_DEFAULT_ERROR,
	
	/*
	 * http请求返回错误状态or返回数据格式解析失败
	 */
	SERVER_RESP_ERROR,
	/*
	 * CMS网络错误服务器传输内部错误
	 */
	SERVER_NETWORK_ERROR,
	
	/*
	 * session已过期
	 */
	SERVER_SESSION_EXPIRES,
	/*
	 * 服务端连接错误
	 */
	SERVER_CONNECT_ERROR,
	/*
	 * CMS没有服务请求的广告
	 */
	SERVER_NO_AD,
	/*
	 * 广告sdk无填充
	 */
	AD_NO_FILL,
	/*
	 * 广告网络错误
	 */
	AD_NETWORK_ERROR,
	/*
	 * 广告内部错误
	 */
	AD_INTERNAL_ERROR,
	/*
	 * 广告意外内部错误
	 */
	AD_UNKONWN_ERROR,
	
	/**
	 * 广告加载超时
	 */
	AD_TIMEOUT,
}
