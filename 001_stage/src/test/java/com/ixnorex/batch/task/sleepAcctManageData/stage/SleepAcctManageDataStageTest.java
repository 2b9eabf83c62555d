/*
 * Tests the stage's prepare on two contexts: with a fileName attribute it must set the system date
 * and a job number; without one it must throw JobException with the exact message shown.
 */
package com.ixnorex.batch.task.sleepAcctManageData.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixnorex.batch.api.JobContext;
import com.ixnorex.batch.api.JobException;
import com.ixnorex.batch.util.SystemParamValue;

import org.junit.Test;

public class SleepAcctManageDataStageTest {

	@Test
	public void prepareSetsJobDateAndNumberOrRefusesMissingFileName() throws Exception {
		JobContext ctx = new JobContext();
		ctx.setAttribute("fileName", "sleep_acct.txt");
		new SleepAcctManageDataStage().prepare(ctx);
		assertEquals(SystemParamValue.getSystemDate(), ctx.getJobDate());
		assertNotNull(ctx.getJobNo());

		JobContext missing = new JobContext();
		try {
			new SleepAcctManageDataStage().prepare(missing);
			fail();
		} catch (JobException e) {
			assertEquals("批量初始化失败，任务挂起！参数值不能为NULL！", e.getMessage());
		}
		// Even on refusal the job date is set and no number is, so the date must be assigned
		// before the fileName check.
		assertEquals(SystemParamValue.getSystemDate(), missing.getJobDate());
		assertNull(missing.getJobNo());
	}
}
