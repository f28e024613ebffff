/*
 * Holds a session id with its creation time and lifetime, and rates it against the current clock
 * as expired, expiring soon or normal.
 */
package com.nordetix.adlayout.ad.bean;

import java.io.Serializable;

public class SessionResult implements Serializable {
    private static final long serialVersionUID = 8945673752620051994L;
	private String sessionID;
	private long expireTime;
	private long createdTime;

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	@Override
	public String toString() {
		return "SessionResult [sessionID=" + sessionID + ", expireTime=" + expireTime + ", createdTime="
				+ createdTime + ", SessionStatus=" + getSessionStatus() + "]";
	}
	
	public SessionStatus getSessionStatus(){
		SessionStatus sessionStatus;
		long timeout  = getExpireTime() ;
		// createdTime is divided by 1000 to get seconds, while expireTime is added as it is, so
		// expireTime counts seconds.
		long sessionTime = this.getCreatedTime()/1000;
		// For example, a createdTime of 1,000,000 ms is 1000 s, and a lifetime of 7200 ends at
		// 8200. At a now of 5000 s, 8200 is not below 5000 but is below 8600, which gives
		// PENDING_EXPIRED.
		long nowTime = System.currentTimeMillis()/1000;
		// expiring within the next hour counts as pending
		if(sessionTime+timeout < nowTime)
			sessionStatus = SessionStatus.EXPIRED;
		else if (sessionTime+timeout < 60*60 + nowTime)
			sessionStatus = SessionStatus.PENDING_EXPIRED;
		else
			sessionStatus = SessionStatus.NORMAL;
		return sessionStatus;
	}
	
	/**
	 * getSessionStatus never returns EMPTY.
	 */
	public enum SessionStatus{
		EXPIRED,NORMAL,PENDING_EXPIRED,EMPTY
	}


}
