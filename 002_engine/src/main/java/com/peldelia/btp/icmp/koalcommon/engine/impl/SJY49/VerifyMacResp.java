/*
 * Holds the 8-byte MAC from reply 'S','D'; the macNote passed in decides whether a MAC is read.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

/**
 * 验证MAC并生成MAC
 */
public class VerifyMacResp extends BaseKeyResp{
	
	public static final byte[] RESPCODE={(byte)'S',(byte)'D'};
	
	private byte[] mac=new byte[8];
	
	//MAC验证 、生成标记
	private byte[] macNote;
	
	public VerifyMacResp(byte[] macNote){
		this.macNote=macNote;
	}
	
	@Override
	protected void encodeData(byte[] respData, int offset, int size) {
		// With macNote "10" nothing is copied, so getMac returns the initial all-zero array.
		if(!"10".equals(new String(macNote)))
			System.arraycopy(respData, offset, mac, 0, 8);
		
	}
	
	@Override
	public String getFunction() {
		return "验证MAC并生成MAC";
	}

	@Override
	public byte[] getRespCode() {
		return RESPCODE;
	}
	
	public byte[] getMac(){
		return this.mac;
	}

}
