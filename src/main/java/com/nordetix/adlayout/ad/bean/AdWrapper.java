/*
 * Wraps an Ad with the bookkeeping for one request: task id and name, timings, skipped and last
 * sdk codes, remaining count, a fill flag and an AdState. The constructor stamps requestTimeAt
 * with the current time. Most other numeric fields start at -1 until a caller sets them, but
 * taskId and skipSdk start at 0. The show, destroy and stop methods forward to the wrapped Ad and
 * do nothing when it is null.
 */
package com.nordetix.adlayout.ad.bean;

public class AdWrapper {

	public AdWrapper(Ad ad) {
		super();
		this.ad = ad;
		this.requestTimeAt = System.currentTimeMillis();
	}

	private Ad ad;
	private int playTime = -1;
	private int taskId;
	private String taskName;
	/**
	 * Each starts at -1; the constructor then overwrites requestTimeAt with epoch milliseconds.
	 */
	private long requestTimeAt = -1, reqConsumedTime = -1,lastSdkConsumedTime=-1;
	private int skipSdk, lastSdk = -1;
	private int remainedAd = -1;
	private long showTimeAt = -1; // 第一次有了广告显示的时间，成功的时间
	private boolean isFilled; // 在请求成功时 表示 首次填充
	public AdWrapper.AdState getAdState() {
		return adState;
	}

	public void setAdState(AdWrapper.AdState adState) {
		this.adState = adState;
	}

	private AdState adState = AdState.NORMAL;
	
	public static enum AdState{
		NORMAL,JUMP,DEFAULT
	}

	public int getRemainedAd() {
		return remainedAd;
	}

	public void setRemainedAd(int remainedAd) {
		this.remainedAd = remainedAd;
	}

	/**
	 * A null ad is skipped, so the wrapper can be used while no ad is attached.
	 */
	public void showAd() {
		if (ad != null)
			ad.showAd();
	}
	
	public void destroyAd() {
		if (ad != null)
			ad.destroyAd();
	}
	
	public void stopRefeshing() {
		if (ad != null)
			ad.stopRefreshing();
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public long getFirstRequestTimeAt() {
		return requestTimeAt;
	}

	public void setFirstRequestTimeAt(long requestTimeAt) {
		this.requestTimeAt = requestTimeAt;
	}

	public long getReqConsumedTime() {
		return reqConsumedTime;
	}

	public void setReqConsumedTime(long reqConsumedTime) {
		this.reqConsumedTime = reqConsumedTime;
	}

	public int getSkipSdk() {
		return skipSdk;
	}

	public void setSkipSdk(int skipSdk) {
		this.skipSdk = skipSdk;
	}

	

	public Ad getAd() {
		return ad;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	public long getTimeFirstResult() {
		// Adds the request start to the time the request took, giving the moment the first result
		// arrived. For example, a start of 10000 and a consumed time of 250 give 10250. Until
		// reqConsumedTime is set it is -1, so the result is the start minus one.
		return (reqConsumedTime + requestTimeAt);
	}

	public long getShowTimeAt() {
		return showTimeAt;
	}

	public void setShowTimeAt(long showTimeAt) {
		this.showTimeAt = showTimeAt;
	}

	public long getLastSdkConsumedTime() {
		return lastSdkConsumedTime;
	}

	public int getLastSdk() {
		return lastSdk;
	}

	public void setLastSdk(int lastSdk) {
		this.lastSdk = lastSdk;
	}

	public void setLastSdkConsumedTime(long lastSdkConsumedTime) {
		this.lastSdkConsumedTime = lastSdkConsumedTime;
	}

	@Override
	public String toString() {
		return "AdWrapper [ad=" + ad + ", taskId=" + taskId + ", taskName=" + taskName + ", playTime=" + playTime
				+ ", requestTime=" + requestTimeAt + ", consumeTime=" + reqConsumedTime + ", skipSdk=" + skipSdk + ", adState=" + adState + "]";
	}

	public boolean isFilled() {
		return isFilled;
	}

	public void setFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}

}
