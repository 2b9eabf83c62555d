/*
 * Holds the ARPC decoded from the reply whose response code is 'I',0xED.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

/**
 * 验证ARQC，产生ARPC(索引版本)
 */
public class IndexVerifyARQCBuildARPCResp extends BaseResp{

	public static final byte[] RESPCODE = {(byte) 'I',(byte) 0xED};
		
	private byte[] arpc;
	
	public IndexVerifyARQCBuildARPCResp(){
		
	}
	@Override
	protected void encodeData(byte[] respData, int offset, int size) {
		// Copies exactly the first 8 bytes at offset and ignores size, so a shorter body throws
		// ArrayIndexOutOfBoundsException.
		byte[] tmp=new byte[8];
		System.arraycopy(respData, offset, tmp, 0, 8);
		this.arpc = tmp;
	}
	
	 /**
     * @return 应答中的8字节ARPC
     */	
	public byte[] getARPC(){
		return arpc;
	}

	@Override
	public byte[] getRespCode() {
		return RESPCODE;
	}
	
	@Override
	public String getFunction(){
		return "IndexVerifyARQCBuildARPCResp -- 验证ARQC，产生ARPC";
	}
}
