/*
 * Reads the payload of an SH response into keyList in order: the zpk and zak under the LMK, then
 * their two 16-byte check values. keyList stays null until decode gets past the response code and
 * error checks.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import java.util.ArrayList;
import java.util.List;

/**
 * SG命令响应.
 * 加密机响应帧格式.
 * <pre>
 *     　　名称       长度(byte)
 * ---------------------------------------
 * 报文头                 8
 * 响应代码               2 [SH]
 * 错误代码               2
 * 密钥长度标识           1 [X,Y] (可选)
 * lmk加密zpk            16或32或48
 * 密钥长度标识           1 [X,Y] (可选)
 * lmk加密zak            16或32或48
 * zpk校验值              16
 * zak校验值              16
 * </pre>
 */
public class GenZMKToLMKKeyResp extends BaseKeyResp {

	/** 响应码:SH . */
	public final static byte[] RESPCODE = {'S', 'H'};

	/** 密钥序列. */
	private List<byte[]> keyList = null;

	/**
	 * 构造方法.
	 */
	public GenZMKToLMKKeyResp(){
	}

	@Override
	public String getFunction() {
		return "zmk-lmk转加密zpk,zak";
	}

	@Override
	public byte[] getRespCode() {
		return RESPCODE;
	}
	@Override
	protected void encodeData(byte[] respData, int offset, int size) {
		byte type = respData[offset];
		int off = 0;
		// The length flag is read once and applied to both keys, and the second key skips the same
		// flag width, so both keys are assumed to share one length.
		int SYMM_KEY_LEN = 16;
		if('X' == type){
			SYMM_KEY_LEN = 32;
			off = 1;
		}else if('Y' == type){
			SYMM_KEY_LEN = 48;
			off = 1;
		}
		// A new list each call replaces any earlier result.
		keyList = new ArrayList<byte[]>();
		byte[] key = new byte[SYMM_KEY_LEN];
		// offset is advanced past the flag inside the argument before the copy reads it.
		System.arraycopy(respData, offset += off, key, 0, SYMM_KEY_LEN);
		// lmk加密zpk
		offset += SYMM_KEY_LEN;
		keyList.add(key);
		// lmk加密zak
		key = new byte[SYMM_KEY_LEN];
		// Trace for 'Y': zpk at 1..48, flag at 49, zak at 50..97, check values at 98..113 and
		// 114..129, all from the payload start.
		System.arraycopy(respData, offset += off, key, 0, SYMM_KEY_LEN);
		offset += SYMM_KEY_LEN;
		keyList.add(key);

		// ZPK校验值
		key = new byte[16];
		System.arraycopy(respData, offset, key, 0, 16);
		keyList.add(key);
		// ZAK校验值
		key = new byte[16];
		System.arraycopy(respData, offset + 16, key, 0, 16);
		keyList.add(key);
	}

	public List<byte[]> getKeyList() {
		return keyList;
	}

}
