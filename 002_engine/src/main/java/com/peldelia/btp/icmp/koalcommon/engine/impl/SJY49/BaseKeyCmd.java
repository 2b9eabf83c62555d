/*
 * Builds request frames like BaseCmd, but puts the random 8-byte header before the two-byte
 * command code and sends no reserved bytes. This class draws its own header, separate from
 * BaseCmd's.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * 四川易49类加密机10个字节报文头格式的基本命令格式.
 */
public abstract class BaseKeyCmd {

	/** 报文头长度.(8) */
	public static final int MSG_HEAD_SIZE=8;
	/** 4K数据.(4*1024) */
	public static final int MAX_CMD_DATA_SIZE = 4 * 1024;
	/** 报文头[8]字符. */
	public static byte[] MSG_HEAD = null;
	/** 保留字段.(4) */
	public static byte[] RESERVER = new byte[4];
	static {
		MSG_HEAD = new byte[MSG_HEAD_SIZE];
		Random rand = new Random();
		for (int n = 0; n < MSG_HEAD_SIZE; n++) {
			int offset = rand.nextInt(26);
			MSG_HEAD[n] = (byte) (65 + offset);  //字母A～Z.
		}
	}

	/**
	 * 获得命令码.
	 * @return    命令码.
	 */
	public abstract byte[] getCmdCode();

	/**
	 * 获得命令功能描述.
	 * @return    功能描述.
	 */
	public abstract String getFunction();

	/**
	 * 对数据编码, 要求子类实现.
	 * @return    数据.
	 */
    protected abstract byte[] encodeData();

    /**
     * 编码: 报文头(8) + 命令码(2) + 数据.
     * @return    报文请求字节数组。
     */
	public byte[] encode() {
		byte[] data = encodeData();
		// A 2-byte payload gives 8 + 2 + 2 = 12 bytes.
		int msgLength = MSG_HEAD_SIZE + 2 + data.length;
		ByteBuffer cmd = ByteBuffer.allocate(msgLength);
		// The header must come first here; putting the code first would send BaseCmd's layout
		// instead.
		cmd.put(MSG_HEAD);
		cmd.put(getCmdCode());
		cmd.put(data);
		return cmd.array();
	}
}
