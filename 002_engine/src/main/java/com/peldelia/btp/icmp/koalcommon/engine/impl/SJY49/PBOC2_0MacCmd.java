package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * PBOC2.0 MAC（索引版本）
 */
public class PBOC2_0MacCmd extends BaseCmd {

	//计算MAC符号
	public static final byte[] CMDCODE = {(byte) 'I',(byte) 0xE8};
	//初始向量
	private byte[] initVector;
	//分散数据因子
	private byte[] divdata1;
	//分散数据因子
	private byte[] divdata2;
	//加密模式
	private byte encMode;
	//密匙类型
	private byte keyType;
	//密匙索引
	private byte keyindex;	
	//密钥标识
	private byte keyid;
	//待计算MAC加密的数据
	private byte[] data;

	
	/**

	 * @param initVector	初始向量
	 * @param divdata1		分散数据因子1
	 * @param divdata2		分散数据因子2
	 * @param encMode		加密模式
	 * @param keyType		密匙类型
	 * @param keyindex		密匙索引
	 * @param keyid			密钥标识
	 * @param data			待计算MAC加密的数据
	 */	
	public PBOC2_0MacCmd(byte[] initVector,byte[] divdata1,byte[] divdata2,byte encMode,byte keyType,byte keyindex,byte keyid,byte[] data){
		this.initVector=initVector;
		this.divdata1=divdata1;
		this.divdata2=divdata2;
		this.encMode=encMode;
		this.keyType=keyType;
		this.keyindex=keyindex;
		this.keyid=keyid;
		this.data=data;
	}

	@Override
	protected byte[] encodeData() {
		ByteVector cmdData=new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
		
		// These fields are written in fixed order with no length prefixes; only data is
		// length-prefixed.
		cmdData.put(initVector);
		cmdData.put(divdata1);		
		cmdData.put(divdata2);
		cmdData.put(encMode);
		cmdData.put(keyType);
		cmdData.put(keyindex);
		cmdData.put(keyid);

		// 2-byte big-endian length of data, e.g. 24 bytes give 0x00 0x18; only the low 16 bits are
		// written, and data must be non-null.
		int maclen=data.length;
		byte[] macLenBuf=new byte[2];
		macLenBuf[0]=(byte)((maclen>>8)&0xff);
		macLenBuf[1]=(byte)(maclen&0xff);
		cmdData.put(macLenBuf);
		cmdData.put(data);	
		
		return cmdData.array();
	}


	@Override
	public byte[] getCmdCode() {
		return CMDCODE;
	}

	@Override
	public String getFunction() {
		return "PBOC2_0MacCmd ---PBOC2.0 MAC（索引版）";
	}

}
