/*
 * Holds the MAC decoded from the PBOC2.0 MAC reply with response code 'I',0xE9.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

/**
 * PBOC2.0 MAC（索引版本）
 */
public class PBOC2_0MacResp extends BaseResp{

	//计算MAC应答
	public static final byte[] RESPCODE = {(byte) 'I',(byte) 0xE9};
	
	private byte[] mac;

	@Override
	protected void encodeData(byte[] respData, int offset, int size) {
		// Only the first 4 bytes at offset are taken, whatever size says.
		byte[] tmp=new byte[4];
		System.arraycopy(respData, offset, tmp, 0, 4);
		this.mac = tmp;
	}
	
	/**
	 * @return MAC
	 */
	public byte[] getMac(){
		return mac;
	}

	@Override
	public String getFunction() {
		return "PBOC2_0MacCmd ---PBOC2.0 MAC（索引版）";
	}

	@Override
	public byte[] getRespCode() {
		return RESPCODE;
	}

}
