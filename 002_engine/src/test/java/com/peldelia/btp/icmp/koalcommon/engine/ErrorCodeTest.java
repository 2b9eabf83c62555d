/*
 * Checks ErrorCode's lookups and EMException's constructors. A numeric code maps to a
 * code-prefixed description, with a fallback text for unlisted codes, and both device byte tables
 * fall back to a fixed unknown-error text. EMException keeps its code, builds its message from a
 * code or from plain text, and gives a text-only exception the unknown-error code.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodeTest {

	@Test
	public void describesCodesAndCarriesThemInExceptions() {
		assertEquals("-14001:不支持的加密设备", ErrorCode.getErrorDesc(ErrorCode.KE_EM_UnSupportDevice));
		assertEquals("-14003:该功能不被支持", ErrorCode.getErrorDesc(ErrorCode.KM_EM_NOT_SUPPORTED));
		assertEquals("-14500:错误列表中未描述的加密设备错误", ErrorCode.getErrorDesc(-14500));
		assertEquals("密钥不存在", ErrorCode.SJY49GetErr((byte) 9));
		assertEquals("未知错误", ErrorCode.SJY49GetErr((byte) 15));
		assertEquals("验证MAC数据长度错", ErrorCode.getErr((byte) 0x80));
		assertEquals("ZPK校验错", ErrorCode.getErr((byte) 16));
		assertEquals("未知错误", ErrorCode.getErr((byte) 14));

		EMException byCode = new EMException(-14001);
		assertEquals("EMException(-14001)-14001:不支持的加密设备", byCode.getMessage());
		assertEquals(-14001, byCode.getErrorCode());
		EMException byError = new EMException(ErrorCode.KM_EM_SIGNATURE_FAILED);
		assertEquals("加密机签名失败", byError.getMessage());
		assertEquals(-14297, byError.getErrorCode());
		assertEquals(ErrorCode.KE_EM_UnKnowError, new EMException("失败").getErrorCode());
		// The detail message joins the message and the cause's message with a colon.
		assertEquals("失败:原因", new EMException("失败", new Exception("原因"), -1).getDetailMessage());
	}
}
