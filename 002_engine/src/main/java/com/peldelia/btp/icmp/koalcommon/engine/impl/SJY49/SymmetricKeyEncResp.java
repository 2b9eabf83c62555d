/*
 * Decodes reply 'I',0xC3, whose body is a 2-byte big-endian length followed by that many key
 * bytes.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

/**
 * 对称密钥 加密
 */
public class SymmetricKeyEncResp extends BaseResp {
	
	public static final byte[] RESPCODE={(byte)'I',(byte)0xC3};
    
	//加密后的密匙
	private byte[] kp=null;

	@Override
	protected void encodeData(byte[] respData, int offset, int size) {
		// Bytes 0x00 0x10 give keylen 16, copied from offset+2; size is printed but does not bound
		// the copy.
		int keylen=(respData[offset]&0xff)*256+(respData[offset+1]&0xff);
		System.out.println(keylen);
		System.out.println(size);
		this.kp = new byte[keylen];
		
		System.arraycopy(respData, offset+2, this.kp , 0, keylen);
	}
	
	 /**
     * 数据LMK加密密钥
     * @return 数据LMK加密密钥
     */	
	public byte[] getSymmetricKeyEnc(){
		return this.kp;
	}
	
	@Override
	public String getFunction() {
		return "数据LMK加密";
	}

	@Override
	public byte[] getRespCode() {
		return RESPCODE;
	}

}
