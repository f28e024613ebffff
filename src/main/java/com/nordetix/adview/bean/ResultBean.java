/*
 * Plain holder filled by DecodeUtil.getResultBean and read by the views. getRunTime and setRunTime
 * map to the runtime field, which the banner multiplies by 1000 to get its refresh delay in
 * milliseconds.
 */
package com.nordetix.adview.bean;

import java.util.List;

/**
 * 广告列表请求的返回结果，字段与 JsonParam 的 key 对应
 */
public class ResultBean {

	private int status;

	// 广告展示时间，单位秒
	private int runtime;

	private String message;

	private int isIdle;

	private List<ViewBean> list;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRunTime() {
		return runtime;
	}

	public void setRunTime(int runtime) {
		this.runtime = runtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsIdle() {
		return isIdle;
	}

	public void setIsIdle(int isIdle) {
		this.isIdle = isIdle;
	}

	public List<ViewBean> getList() {
		return list;
	}

	public void setList(List<ViewBean> list) {
		this.list = list;
	}

}
