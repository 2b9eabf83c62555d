/*
 * Stand-in for the batch framework's stage interface: the framework (the host that loads stages)
 * is not in this repository. Only the member that the stage uses is here.
 */
package com.ixnorex.batch.api;

public interface Stage {

	void prepare(JobContext ctx) throws JobException;
}
