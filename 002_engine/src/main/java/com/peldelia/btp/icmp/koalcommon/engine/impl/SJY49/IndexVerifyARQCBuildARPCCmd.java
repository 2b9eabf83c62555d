package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * 验证ARQC，产生ARPC(索引版本)
 */
public class IndexVerifyARQCBuildARPCCmd extends BaseCmd {

	//验证ARQC，产生ARPC命令码
	public static final byte[] CMDCODE = {(byte) 'I',(byte) 0xEC};

	//卡识别符
	private byte cardIdentifier;
	//处理方式
	private byte dealMode;
	//分散数据因子--主密钥
	private byte[] divdata1;
	//分散数据因子2
	private byte[] divdata2;
	//ARQC,TC,AAC
	private byte[] arqc_tc_acc;
	//加密模式
	private byte encryptMode;
	//密钥类型
	private byte keyType;
	//密钥索引
	private byte keyindex;
    //密匙标识
	private byte keyid;	
	/**
	 * 产生APRC时：为参与运算的数据
	 * 产生认证密文时:为随机数
	 * 值传输时:为带传输的值
	 */
	private byte[] data;
	/**
	 * 产生APRC时：授权代码,-1024个字符
	 * 验证ARQC时:为空
	 */
	private byte[] authorizationCode;
	
	/**
 	* 验证ARQC，产生ARPC
	 * @param cardIdentifier	卡识别符
	 * @param dealMode			处理方式
	 * @param divdata1			分散数据因子
	 * @param divdata2			分散数据因子2
	 * @param arqc_tc_acc		ARQC,TC,AAC
	 * @param encryptMode		加密方式
	 * @param keyType			主密钥类型
	 * @param keyindex			密钥索引
	 * @param keyid				密匙标识
	 * @param data				参与运算的数据
	 * @param authorizationCode	授权代码
	 */	
	public IndexVerifyARQCBuildARPCCmd(byte cardIdentifier,byte dealMode,byte[] divdata1,byte[]divdata2,byte[] arqc_tc_acc,
			byte encryptMode,byte keyType,byte keyindex,byte keyid,byte[] data,byte[] authorizationCode){
		this.cardIdentifier=cardIdentifier;
		this.dealMode = dealMode;
		this.divdata1=divdata1;
		this.divdata2=divdata2;
		this.arqc_tc_acc=arqc_tc_acc;
		this.encryptMode=encryptMode;
		this.keyType=keyType;
		this.keyindex=keyindex;
		this.keyid=keyid;
		this.data=data;
		this.authorizationCode=authorizationCode;
	}

	@Override
	protected byte[] encodeData() {
		ByteVector cmdData=new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
		
		// These fields, including divdata1, divdata2 and arqc_tc_acc, go out in this fixed order
		// with no length prefixes, so their sizes must already match what the command expects.
		cmdData.put(this.cardIdentifier);
		cmdData.put(this.dealMode);
		cmdData.put(divdata1);		
		cmdData.put(divdata2);
		cmdData.put(arqc_tc_acc);
		cmdData.put(encryptMode);
		cmdData.put(keyType);
		cmdData.put(keyindex);
		cmdData.put(keyid);
		// Modes 0x01 and 0x02 append a 2-byte big-endian length and then data, e.g. 16 bytes give
		// 0x00 0x10; data must be non-null here.
		if(dealMode==0x02||dealMode==0x01){//产生APRC时datalen+data
			int nDataLen=data.length;
	    	byte[] dataLen=new byte[2];
			dataLen[0]=(byte)((nDataLen>>8)&0xff); 
			dataLen[1]=(byte)( nDataLen&0xff);
			cmdData.put(dataLen);
			cmdData.put(data);
		}
		
		// Modes 0x02 and 0x03 append authorizationCode with no length prefix, so mode 0x02 carries
		// both parts and any other mode sends neither.
		if(dealMode==0x02||dealMode==0x03)	{//产生APRC时有授权代码；产生认证密文时有授权代码
			cmdData.put(authorizationCode);
		}
		
		return cmdData.array();
	}


	@Override
	public byte[] getCmdCode() {
		return CMDCODE;
	}

	@Override
	public String getFunction() {
		return "VerifyARQCBuildARPCCmd -- 验证ARQC，产生ARPC";
	}


}
