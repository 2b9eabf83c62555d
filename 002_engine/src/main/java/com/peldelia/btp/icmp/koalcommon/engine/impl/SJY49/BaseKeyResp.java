package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.ErrorCode;

/**
 * 四川易49类加密机响应(10个字节报文头)格式,必须包含的字段.
 */
public abstract class BaseKeyResp {

	/** 4K数据. */
	public static final int MAX_RESP_DATA_SIZE = 4 * 1024;

	/**
	 * 获得响应码.
	 * @return  响应码.
	 */
	public abstract byte[] getRespCode();

	/**
	 * 获得命令功能描述.
	 * @return    功能描述.
	 */
	public abstract String getFunction();
	
	/**
	 * 解码报文数据部分.
	 * @param resp    发送者的响应数据包(长度字节).
	 * @param offset  数据区域开始索引.
	 * @param len     数据区域长度.
	 * @throws Exception    处理异常, 不能处理数据包返回错误.
	 */
	public void decode(byte[] resp, int offset, int len) throws Exception{
		// 是否为同一族命令.
		byte[] validata = new byte[len];
		// len must be at least 12 (header 8, code 2, error code 2), or the reads below throw.
		System.arraycopy(resp, offset, validata, 0, len);
		// The response code sits after the 8-byte header and is matched case-insensitively.
		String validateRespCode = new String(validata, 8, 2);
		String respcode = new String(getRespCode(), 0, 2);	
		if (!validateRespCode.equalsIgnoreCase(respcode)) {
			throw new Exception("接收到的响应码错误");
		} else {			
			// 错误代码为两位十六进制字符
			String errCode = new String(validata, 10, 2);			
			// The error code is two hex characters, so "1A" gives 26. A non-hex pair throws
			// NumberFormatException.
			byte byErrCode = (byte)Integer.parseInt(errCode, 16);
			if(byErrCode != 0){
				throw new Exception(ErrorCode.getErr(byErrCode));
			}else{				
				// The payload starts 12 bytes after offset, and subclasses receive len - 12 as its size.
				encodeData(resp, offset + 12, len-12);
			}
		}
	}
	
	/**
	 * 编码响应数据报文数据部分.
	 * @param respData  发送者的响应数据包.
	 * @param offset    数据区域开始索引.
	 * @param size      数据区域长度.
	 */
	protected abstract void encodeData(byte[] respData, int offset, int size);

}
