/*
 * Wraps a ByteBuffer as a write-only command buffer: each put writes at the buffer's position, and
 * array copies the bytes from the array offset up to that position.
 */
package com.peldelia.btp.icmp.koalcommon.engine.util;

import java.nio.ByteBuffer;

/**
 * 命令数据缓冲区：依次写入字节，array()只返回已写入的部分
 */
public class ByteVector {

	private ByteBuffer buffer;

	public ByteVector(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public void put(byte b) {
		buffer.put(b);
	}

	public void put(byte[] data) {
		buffer.put(data);
	}

	public byte[] array() {
		// The buffer must be array-backed, or ByteBuffer.array() throws.
		byte[] data = new byte[buffer.position()];
		System.arraycopy(buffer.array(), buffer.arrayOffset(), data, 0, data.length);
		return data;
	}
}
