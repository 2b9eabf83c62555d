package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.ErrorCode;

/**
 * 四川易49类加密机响应格式,必须包含的字段.
 */
public abstract class BaseResp {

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
		// len must be at least 11 (code 2, header 8, error byte 1), or the reads below throw.
		System.arraycopy(resp, offset, validata, 0, len);
		// In this format the response code comes first, at bytes 0-1, ahead of the 8-byte header.
		String validateRespCode = new String(validata, 0, 2);
		String respcode = new String(getRespCode(), 0, 2);
		if (!validateRespCode.equalsIgnoreCase(respcode)) {
			throw new Exception( getFunction() + "接收到的响应码错误");
		} else {
			// Byte 10 is one binary error code, not hex text as in BaseKeyResp, and zero means
			// success.
			byte errCode = validata[10];
			if(errCode != 0){
				throw new Exception(ErrorCode.SJY49GetErr(errCode));
			}else{
				// The payload starts 2 + 8 + 1 = 11 bytes after offset.
				encodeData(resp, offset + 11, len-11);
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
