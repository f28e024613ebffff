/*
 * A plain get/set holder. Nothing ties the fields together, so callers keep ischecked, protect,
 * pid and process name consistent themselves.
 */
package com.calrarex.optimizemaster.bean;

/**
 * One row of the process list: memory in KB, CPU as text such as "12.34%".
 */
public class ProcessBean {
	private boolean ischecked;
	/**
	 * In KB, so 20480 means 20 MB.
	 */
	private long memory;
	private String processname;
	private boolean protect;
	private int pid;
	private String applicationname;
	/**
	 * Stored as text, so sorting by CPU needs parsing. getProcessCpu's value 1234 corresponds to
	 * "12.34%".
	 */
	private String cpupercent;

	public boolean getIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	public long getMemory() {
		return memory;
	}
	public void setMemory(long memory) {
		this.memory = memory;
	}
	public String getProcessname() {
		return processname;
	}
	public void setProcessname(String processname) {
		this.processname = processname;
	}
	public boolean getProtect() {
		return protect;
	}
	public void setProtect(boolean protect) {
		this.protect = protect;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getApplicationname() {
		return applicationname;
	}
	public void setApplicationname(String applicationname) {
		this.applicationname = applicationname;
	}
	public String getCpupercent() {
		return cpupercent;
	}
	public void setCpupercent(String cpupercent) {
		this.cpupercent = cpupercent;
	}
}
