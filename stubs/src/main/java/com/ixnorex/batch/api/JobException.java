/*
 * Stand-in for the batch framework's job exception: the framework is not in this repository.
 */
package com.ixnorex.batch.api;

public class JobException extends Exception {

	private static final long serialVersionUID = 1L;

	public JobException(String message) {
		super(message);
	}
}
