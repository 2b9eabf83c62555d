package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * 根据密钥索引获取一组密钥.
 * 命令格式.
 * <pre>
 *  名称        长度(byte)
 * ---------------------------------------
 * 命令代码       2
 * 报文头         8
 * 保留字         4
 * 密钥记录索引   1
 * 密钥类型       1
 * </pre>
 */
public class GetSymmetricKeyListCmd extends BaseCmd {

	/** 命令代码. */
	public final static byte[] CMDCODE = {'I', -36};

	/** 密钥记录索引. */
	private int index;
	
	/** 密钥类型. */
    private int type;

    /**
     * 构造方法.
     * @param index     密钥记录索引.
     * @param type      密钥类型.
     */
	public GetSymmetricKeyListCmd(int index, int type) {
		this.index = index;
		this.type = type;
	}

	@Override
	protected byte[] encodeData() {
	    ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
		// The cast keeps only the low 8 bits, so index and type must be 0-255; 256 would be sent
		// as 0.
		cmdData.put((byte)index);
		cmdData.put((byte)type);
		return cmdData.array();
	}

	@Override
	public byte[] getCmdCode() {
		return CMDCODE;
	}

	@Override
	public String getFunction() {
		return "根据密钥索引获取一组对称密钥";
	}
}
