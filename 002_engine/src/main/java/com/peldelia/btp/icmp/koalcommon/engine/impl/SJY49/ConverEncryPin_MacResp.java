/*
 * Reads the payload of an SR response once BaseKeyResp.decode has checked the response code and
 * error code and moved past them. It stores the destination PIN block, then a MAC only for MAC
 * types "01" and "11", in dataList.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import java.util.ArrayList;
import java.util.List;

/**
 * SQ命令响应.
 * 加密机响应帧格式.
 * <pre>
 *     　　名称                       长度(byte)
 * ---------------------------------------
 * 报文头                                    8
 * 响应代码                                  2 [SR]
 * 错误代码                                  2
 * 目的PIN块长度标识                         1 [X,Y] (可选)
 * 目的PIN块                               16或32或48
 * MAC                                         8 (计算MAC类型为01或11时)
 * </pre>
 */
public class ConverEncryPin_MacResp extends BaseKeyResp {

	/** 响应码:SR . */
	public final static byte[] RESPCODE = {'S', 'R'};
	/** 计算MAC类型. */
	private byte[] macNote;

	/** 目的PIN块及MAC. */
	private List<byte[]> dataList = new ArrayList<byte[]>();

	/**
	 * 构造方法.
	 * @param macNote 计算MAC类型.
	 */
	public ConverEncryPin_MacResp(byte[] macNote){
		// The caller must pass the same MAC type as the command, since it decides whether a MAC is
		// read.
		this.macNote = macNote;
	}
	@Override
	public String getFunction() {
		return "转加密验证MAC并生成MAC";
	}

	@Override
	public byte[] getRespCode() {
		return RESPCODE;
	}
	@Override
	protected void encodeData(byte[] respData, int offset, int size) {
		byte type = respData[offset];
		int off = 0;
		int SYMM_KEY_LEN = 16;
		// An 'X' or 'Y' flag sets 32 or 48 bytes and is skipped; any other byte is taken as the
		// first PIN character, giving 16 bytes and no skip.
		if('X' == type){
			SYMM_KEY_LEN = 32;
			off = 1;
		}else if('Y' == type){
			SYMM_KEY_LEN = 48;
			off = 1;
		}
		byte[] pinBlock = new byte[SYMM_KEY_LEN];
		System.arraycopy(respData, offset + off, pinBlock, 0, SYMM_KEY_LEN);
		dataList.add(pinBlock);
		if( "01".equals(new String(macNote)) || "11".equals(new String(macNote))){
			byte[] mac = new byte[8];
			// The MAC follows the PIN block directly; with 'X' it sits at offset + 33 through
			// offset + 40.
			System.arraycopy(respData, offset + off + SYMM_KEY_LEN, mac, 0, 8);
			dataList.add(mac);			
		}	
	}

	/**
	 * Returns the live list, which is never cleared, so decoding twice appends a second set.
	 */
	public List<byte[]> getDataList() {
		return dataList;
	}
}
