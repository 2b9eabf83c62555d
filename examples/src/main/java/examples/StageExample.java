/*
 * Runs the stage's prepare once on a new context, setting fileName only when an argument is given,
 * and prints the job date and job number or, if prepare refuses, the exception message.
 */
package examples;

import com.ixnorex.batch.api.JobContext;
import com.ixnorex.batch.api.JobException;
import com.ixnorex.batch.task.sleepAcctManageData.stage.SleepAcctManageDataStage;

/**
 * 批量框架宿主示例: StageExample [fileName]
 * 设置fileName后调用阶段的prepare, 打印批量日期与批量流水号或失败信息.
 */
public class StageExample {

	public static void main(String[] args) {
		JobContext ctx = new JobContext();
		if (args.length > 0) {
			ctx.setAttribute("fileName", args[0]);
		}
		try {
			new SleepAcctManageDataStage().prepare(ctx);
			System.out.println("批量日期: " + ctx.getJobDate());
			System.out.println("批量流水号: " + ctx.getJobNo());
		} catch (JobException e) {
			System.out.println(e.getMessage());
		}
	}
}
