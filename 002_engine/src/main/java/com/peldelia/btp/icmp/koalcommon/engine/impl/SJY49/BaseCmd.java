/*
 * Builds request frames for the encryption device: a subclass supplies a two-byte command code and
 * a payload, and encode() lays them out as code, then an 8-byte header, then 4 reserved zero
 * bytes, then the payload. The header is picked once when the class loads and is shared by every
 * command built from this class.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * 四川易49类加密机基本命令格式.
 */
public abstract class BaseCmd
{

	/** 报文头长度.(8) */
    public static final int MSG_HEAD_SIZE=8;
    
    /** 4K数据.(4*1024) */
    public static final int MAX_CMD_DATA_SIZE = 4 * 1024;
    
    /** 报文头[8]字符. */
    public static byte[] MSG_HEAD = null;
    
    /** 保留字段.(4) */
    public static byte[] RESERVER = new byte[4];

    // 随机产生报文头
    static {
        // A static block runs once per class load, so every frame from this class carries the same
        // header for the life of the JVM.
        MSG_HEAD = new byte[MSG_HEAD_SIZE];
        Random rand = new Random();
        for (int n = 0; n < MSG_HEAD_SIZE; n++){
            int offset = rand.nextInt(26);
            // 65 plus 0..25 covers 'A'..'Z'; an offset of 2 gives 67, 'C'.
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
     * 编码: 命令码(2) + 报文头(8) + 保留字(4) + 数据.
     * @return    报文请求字节数组。
     */
    public byte[] encode(){
        byte[] data = encodeData();
        // getCmdCode must return exactly two bytes, or the puts overflow the buffer; a 2-byte
        // payload gives 2 + 8 + 4 + 2 = 16 bytes.
        int msgLength = 2 + MSG_HEAD_SIZE + RESERVER.length + data.length;
        ByteBuffer cmd = ByteBuffer.allocate(msgLength);
        cmd.put(getCmdCode());
        cmd.put(MSG_HEAD);
        cmd.put(RESERVER);
        cmd.put(data);
        // The buffer was allocated at exactly msgLength, so its backing array is the finished
        // frame with no slack.
        return cmd.array();
    }
}
