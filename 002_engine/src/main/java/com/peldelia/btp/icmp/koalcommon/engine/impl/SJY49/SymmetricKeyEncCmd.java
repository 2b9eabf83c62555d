/*
 * Builds the body of command 'I',0xC2, which asks the device to encrypt data. The body holds flag
 * and initFun, then an optional length-prefixed key, an optional divdata and finally the
 * length-prefixed data.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * 对称密钥 加密
 */
public class SymmetricKeyEncCmd extends BaseCmd {

	/**
	 * 数据LMK加密	数据的上送应为BCD码
	 */
	public static final byte[] CMDCODE={(byte)'I',(byte)0xC2};
	//加密方式
	private byte flag;
	//初始向量
	private byte initFun;
	//密匙密文
	private byte[] key = null;
	//分散因子
	private byte[] divdata = null;
	//明文数据
	private byte[] data = null;
	
	/**	数据LMK加密，加密方式与初始向量均为0，不带密钥与分散因子
	 * @param data			明文数据
	 */
	public SymmetricKeyEncCmd(byte[] data){
		this.flag=0;
		this.initFun=0;
		this.data=data;
	}
	
	/**	数据LMK加密
	 * @param flag 			加密方式	1：3des	2：aes
	 * @param initFun		初始向量
	 * @param key  			密匙密文(可选)
	 * @param divdata		分散数据因子[由密钥密文块中的密钥属性确定，00-后面不带该域]
	 * @param data			明文数据
	 */
	public SymmetricKeyEncCmd(byte flag,byte initFun,byte[] key,byte[] divdata,byte[] data){
		this.flag=flag;
		this.initFun=initFun;
		this.key=key;
		this.divdata=divdata;
		this.data=data;
		
		// Both fields are dropped only when both are null or empty; if just one is empty it is
		// kept, and an empty key still writes a 00 00 prefix.
		if((this.divdata==null||this.divdata.length<1)&&(this.key==null||this.key.length<1)){
			this.key=null;
			this.divdata=null;
		}
	}

	@Override
	protected byte[] encodeData(){
		ByteVector cmdData=new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));

		cmdData.put(this.flag);
		cmdData.put(this.initFun);
		if(key!=null){
			int length = key.length;
			cmdData.put((byte)((length>>8)&0xff));  
			cmdData.put((byte)(length&0xff));
			cmdData.put(key);
		}			
		// divdata carries no length prefix, so its size must already be known from the key.
		if(divdata!=null)
			cmdData.put(this.divdata);
		// The prefix is big-endian; 300 bytes of data give 0x01 0x2C.
		int length = data.length ;		
		cmdData.put((byte)((length>>8)&0xff));  
		cmdData.put((byte)(length&0xff));
		cmdData.put(this.data);
		
		return cmdData.array();
	}

	@Override
	public byte[] getCmdCode() {
		return CMDCODE;
	}

	@Override
	public String getFunction() {
		return "密钥明文LMK加密";
	}

}
