/*
 * Stand-in for the batch framework's system parameters: the framework is not in this repository.
 * The business date is today's date; a batch number is made from the date and time at each call.
 */
package com.ixnorex.batch.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemParamValue {

	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	public static String getSystemDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getBatchNo() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.format("%04d", SEQUENCE.incrementAndGet() % 10000);
	}
}
