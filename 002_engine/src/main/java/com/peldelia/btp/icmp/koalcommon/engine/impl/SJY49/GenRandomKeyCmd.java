package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * 实现IA/FI命令实体Bean类.
 * 加密机命令帧格式.
 * <pre>
 * 　  名称			长度(byte)
 * ---------------------------------------
 * 报文头				8
 * 命令代码			 	2  [IA,FI]
 * MAC运算标识			1  (仅FI)
 * 密钥长度标识			1  [X,Y]
 * 主密钥				16或32或48
 * 拆分标识			1  (des为2或3时)
 * ZMK方案			1  (des为2或3时)
 * LMK方案			1  (des为2或3时)
 * 校验方式			1
 * </pre>
 */
public class GenRandomKeyCmd extends BaseKeyCmd {

	/** IA命令代码. */
	public final static byte[] CMDCODE_IA = {'I', 'A'};
	
	/** FI命令代码. */
	public final static byte[] CMDCODE_FI = {'F', 'I'};

	/** MAC运算标识位：该值为1时，在命令格式中加入MAC运算标识位. */
	private byte flag;
	/** 主密钥(ZMK). */
	private byte[] zmk;	
	/** 加解密标识. */
	private byte des;
	/** 拆分标识. */
	private byte split;
	/** ZMK方案. */
	private byte zmk_p;
	/** LMK方案. */
	private byte lmk_p;
	/** 校验方式. */
	private byte type;

	/**
	 * 构造方法.
	 * @param des     加解密标识.
	 * @param flag    是否使用MAC标识.
	 * @param zmk     ZMK型密钥(16/32/48字符).
	 * @param split   拆分标识.
	 * @param zmk_p   ZMK方案.
	 * @param lmk_p   LMK方案.
	 * @param type    校验方式.
	 */
	public GenRandomKeyCmd(byte des, byte flag, byte[] zmk, byte split, byte zmk_p, byte lmk_p, byte type) {

		this.des = des;
		this.flag = flag;
		this.zmk = zmk;
		this.split = split;
		this.zmk_p = zmk_p;
		this.lmk_p = lmk_p;
		this.type = type;
	}

	@Override
	protected byte[] encodeData() {
        ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
    	// The flag byte is sent only for FI. For IA it is left out entirely.
    	if('1' == flag){//HEX字符"1"
    		cmdData.put(flag);
    	}
    	// Lengths 32-47 give 'X', 48-63 give 'Y', and 16-31 send no tag.
    	if(zmk.length / 16 == 2){
    		cmdData.put((byte)'X');
    	}else if(zmk.length / 16 == 3) {
    		cmdData.put((byte)'Y');
    	}
    	cmdData.put(zmk);

    	// des is compared to the numbers 2 and 3, not the characters '2' and '3'. Only then are
    	// split, ZMK scheme and LMK scheme sent.
    	if ( 2 == des) {    		
    		cmdData.put(split);
    		cmdData.put(zmk_p);
    		cmdData.put(lmk_p);
    	}else if( 3 == des) {
    		cmdData.put(split);
    		cmdData.put(zmk_p);
    		cmdData.put(lmk_p);
    	}
    	// The check type is always the last byte of the body.
    	cmdData.put(type);
		return cmdData.array();
	}

	@Override
	public byte[] getCmdCode() {
		// The command code follows flag. GenRandomKeyResp must get the same flag, or it expects IB
		// where FJ arrives.
		if(flag == '1'){//HEX字符"1"
			return CMDCODE_FI;
		}
		return CMDCODE_IA;
	}
	
	@Override
	public String getFunction() {
		if(flag == '1'){//HEX字符"1"
			return "生成随机的ZAK和密码校验值";
		}
		return "生成随机的ZPK和密码校验值";
	}
}
