/*
 * Prepares a batch job: stamps the context with the system date, requires a fileName attribute,
 * then assigns a batch serial number.
 */
package com.ixnorex.batch.task.sleepAcctManageData.stage;

import com.ixnorex.batch.api.JobContext;
import com.ixnorex.batch.api.JobException;
import com.ixnorex.batch.api.Stage;
import com.ixnorex.batch.util.SystemParamValue;

public class SleepAcctManageDataStage implements Stage {

	@Override
	public void prepare(JobContext ctx) throws JobException {

		try {
			// 取系统日期
			String busiDate = SystemParamValue.getSystemDate();
			// 设置批量执行日期
			ctx.setJobDate(busiDate);

			// 取文件名称参数，不能为空
			String fileName = (String) ctx.getAttribute("fileName");
			// The job date is already set here, so a missing fileName leaves the date set but no
			// job number assigned.
			if (null == fileName) {
				throw new Exception("参数值不能为NULL！");
			}

			// 设置批量流水号
			ctx.setJobNo(SystemParamValue.getBatchNo());

		} catch (Exception ex) {
			// Only the message is carried over; the caught exception is not attached as the cause.
			throw new JobException("批量初始化失败，任务挂起！" + ex.getMessage());
		}
	}
}
