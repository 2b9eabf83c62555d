package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * 实现SG命令实体Bean类.
 * 加密机命令帧格式.
 * <pre>
 *     名称                   长度(byte)
 * ---------------------------------------
 * 报文头                        8
 * 命令代码                      2 [SG]
 * 密钥长度标识                  1 [X, Y]
 * ZMK                          16或32或48
 * 密钥长度标识                  1 [X, Y]
 * zmk加密zpk                   16或32或48
 * 密钥长度标识                  1 [X, Y]
 * zmk加密zak                   16或32或48
 * </pre>
 */
public class GenZMKToLMKKeyCmd extends BaseKeyCmd {

	/** 实现SG命令标识. */
	public final static byte[] CMDCODE =  {'S', 'G'};
	/** ZMK密钥. */
    private byte[] zmk;
    /** 来自发卡方的zpk,zmk加密.  */
	private byte[] zpk;
	/** 来自发卡方的zak,zmk加密.  */
	private byte[] zak;

    /**
     * 构造方法.
     * @param zmk        ZMK密钥.
     * @param zpk       来自发卡方的zpk,zmk加密.
     * @param zak       来自发卡方的zak,zmk加密.
     */
    public GenZMKToLMKKeyCmd(byte[] zmk, byte[] zpk, byte[] zak) {
        // All three keys are always sent, so none may be null.
        this.zmk = zmk;
        this.zpk = zpk;
        this.zak = zak;
    }

	@Override
	protected byte[] encodeData() {
        ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
    	// Each key gets its own tag: 32-47 gives 'X', 48-63 gives 'Y', and 16-31 gives none. Three
    	// 32-byte keys make a 99-byte body.
    	if(zmk.length / 16 == 2){
    		cmdData.put((byte)'X');
    	}else if(zmk.length / 16 == 3) {
    		cmdData.put((byte)'Y');
    	}
    	cmdData.put(zmk);
    	// 密文zpk
    	if(zpk.length / 16 == 2){
    		cmdData.put((byte)'X');
    	}else if(zpk.length / 16 == 3) {
    		cmdData.put((byte)'Y');
    	}
    	cmdData.put(zpk);
    	// 密文zak
    	if(zak.length / 16 == 2){
    		cmdData.put((byte)'X');
    	}else if(zak.length / 16 == 3) {
    		cmdData.put((byte)'Y');
    	}
    	cmdData.put(zak);
    	return cmdData.array();
	}

	@Override
	public byte[] getCmdCode() {
		return CMDCODE;
	}

	@Override
	public String getFunction() {
		return "zmk-lmk转加密zpk,zak";
	}
}
