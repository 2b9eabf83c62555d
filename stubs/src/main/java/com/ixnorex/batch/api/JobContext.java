/*
 * Stand-in for the batch framework's job context: the framework is not in this repository.
 * It holds what the stage sets and reads, and what the host sets before and reads after a stage.
 */
package com.ixnorex.batch.api;

import java.util.HashMap;
import java.util.Map;

public class JobContext {

	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private String jobDate;
	private String jobNo;

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public String getJobDate() {
		return jobDate;
	}

	public void setJobDate(String jobDate) {
		this.jobDate = jobDate;
	}

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}
}
