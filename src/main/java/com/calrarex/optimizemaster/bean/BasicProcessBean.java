/*
 * One running process as ProcessUtil lists it: pid, process name, and the label shown for it,
 * which falls back to the process name when no installed package matches.
 */
package com.calrarex.optimizemaster.bean;

public class BasicProcessBean {
	private int pid;
	private String processname;
	private String applicationname;

	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getProcessname() {
		return processname;
	}
	public void setProcessname(String processname) {
		this.processname = processname;
	}
	public String getApplicationname() {
		return applicationname;
	}
	public void setApplicationname(String applicationname) {
		this.applicationname = applicationname;
	}
}
