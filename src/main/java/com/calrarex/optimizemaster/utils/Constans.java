/*
 * Holds static string constants shared across the app's classes.
 */
package com.calrarex.optimizemaster.utils;

/**
 * 存储一些静态常量
 * 
 */
public class Constans {
	/** 是否是按钮点击触发的清理 **/
	public static final String BUTTONCLICK = "buttonClick";

	public static final String KEY = "YOUR_APP_KEY";
	
}
