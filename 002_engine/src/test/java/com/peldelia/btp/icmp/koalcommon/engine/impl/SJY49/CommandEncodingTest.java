/*
 * Checks the byte layouts the SJY49 command classes build and how their responses decode, with
 * join assembling expected frames from strings, byte arrays and single bytes. Binary commands
 * carry the code, the header, four reserved bytes and then the data; key-management commands carry
 * the header, a two-letter code and then the data.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CommandEncodingTest {

	private static final byte[] ZMK = "0123456789ABCDEF".getBytes();
	private static final byte[] ZAK_X = "0123456789ABCDEF0123456789ABCDEF".getBytes();

	private static byte[] join(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts) {
			byte[] b = p instanceof String ? ((String) p).getBytes() : p instanceof byte[] ? (byte[]) p : new byte[] {(Byte) p};
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	@Test
	public void baseCmdFramesCodeHeadReservedData() {
		// 'I' 0xDC requests keys by index; index 5 and type 1 follow the four zero reserved bytes.
		byte[] expected = join((byte) 'I', (byte) 0xDC, BaseCmd.MSG_HEAD, new byte[4], (byte) 5, (byte) 1);
		assertArrayEquals(expected, new GetSymmetricKeyListCmd(5, 1).encode());
	}

	@Test
	public void baseKeyCmdFramesHeadCodeData() {
		byte[] expected = join(BaseKeyCmd.MSG_HEAD, "IA", ZMK, "1");
		// Key type 0 sends only the ZMK and the last byte, leaving out the three scheme bytes.
		assertArrayEquals(expected, new GenRandomKeyCmd((byte) 0, (byte) '0', ZMK, (byte) 'S', (byte) 'Z', (byte) 'L', (byte) '1').encode());
	}

	@Test
	public void genRandomKeySendsSchemesForDes2() {
		// Type 2 starts with the second argument and adds the S, Z and L scheme bytes after the
		// ZMK.
		byte[] data = new GenRandomKeyCmd((byte) 2, (byte) '1', ZMK, (byte) 'S', (byte) 'Z', (byte) 'L', (byte) '1').encodeData();
		assertArrayEquals(join("1", ZMK, "SZL1"), data);
	}

	@Test
	public void converEncryPinMacSendsDestinationMaskFlagOnlyWithDestinationPart() {
		byte[] zpk2 = ZMK;
		// With note 01 the frame ends with the last mask flag 'F'; with note 10 it ends with the
		// earlier 'f'. Each 32-character ZAK gets an X tag.
		byte[] generate = new ConverEncryPin_MacCmd((byte) '0', (byte) '1', (byte) '1', null, "BLOCK".getBytes(), null, null, null,
				(byte) 0, null, zpk2, "01".getBytes(), null, null, null, null, (byte) 'f', (byte) '#', ZAK_X,
				"0004".getBytes(), "DATA".getBytes(), (byte) 'F').encodeData();
		assertArrayEquals(join("011", zpk2, "01", "X", ZAK_X, "0004DATA", "F"), generate);

		byte[] verify = new ConverEncryPin_MacCmd((byte) '0', (byte) '1', (byte) '1', null, "BLOCK".getBytes(), null, null, null,
				(byte) 0, null, zpk2, "10".getBytes(), ZAK_X, "MAC12345".getBytes(), "0004".getBytes(), "DATA".getBytes(),
				(byte) 'f', (byte) '#', null, null, null, (byte) 'F').encodeData();
		assertArrayEquals(join("011", zpk2, "10", "X", ZAK_X, "MAC12345", "0004DATA", "f"), verify);
	}

	@Test
	public void responsesDecodeFromTheOffsetGiven() throws Exception {
		SymmetricKeyEncResp enc = new SymmetricKeyEncResp();
		// Decoding starts at offset 3, past "xyz": the response code, the header, error byte 0,
		// length 0x0002 and the key make 2+8+1+2+2 = 15 bytes.
		enc.decode(join("xyz", (byte) 'I', (byte) 0xC3, BaseCmd.MSG_HEAD, (byte) 0, (byte) 0, (byte) 2, "KP"), 3, 15);
		assertArrayEquals("KP".getBytes(), enc.getSymmetricKeyEnc());

		VerifyMacResp mac = new VerifyMacResp("01".getBytes());
		// A key-family reply holds the header, SD, error 00 and an 8-character MAC, which is
		// 8+2+2+8 = 20 bytes.
		mac.decode(join("xyz", BaseKeyCmd.MSG_HEAD, "SD00ABCD1234"), 3, 20);
		assertArrayEquals("ABCD1234".getBytes(), mac.getMac());
	}
}
