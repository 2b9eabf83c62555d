/*
 * Runs engine jobs against a local Sjy49Device started once on a free port, and checks the results
 * against values worked out here with javax.crypto under the same LMK. The helpers convert hex
 * text through EmvB, encrypt with DESede ECB, compute a zero-IV CBC-MAC, and produce a key as hex
 * text under the LMK, which is the form the key-management commands take. Other tests check
 * argument rejection messages, and check that device error codes reach the caller as an
 * EMException whose message ends with the reason.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.HsmSockConnection;
import com.peldelia.btp.icmp.koalcommon.engine.util.EmvB;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.sjy49.Sjy49Device;

/**
 * Engine jobs against the SJY49 stand-in, started here on a free port. Expected values are worked
 * out with javax.crypto from the stand-in's test LMK.
 */
public class EngineTest {

	/**
	 * Must equal the device's LMK, or every expected value computed here differs from the device's
	 * answers.
	 */
	static final byte[] LMK = hex("0123456789ABCDEFFEDCBA9876543210");
	static Sjy49Device device;
	static Engine engine;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = Sjy49Device.start(0);
		engine = EngineFactory.initEngine("SJY49", "127.0.0.1", device.getPort(), "operator", "operator");
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.close();
	}

	/**
	 * Byte length is half the character count; EmvB's checked exception is rethrown unchecked so
	 * the helper works in static initialisers and lambdas.
	 */
	static byte[] hex(String text) {
		try {
			return new EmvB(text, text.length() / 2).getData();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static String text(byte[] data) {
		try {
			return new EmvB(data).toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** DESede/ECB, 8- and 16-byte keys as K1K1K1 and K1K2K1. */
	static byte[] des(byte[] key, byte[] data) throws Exception {
		// Repeats the key to 24 bytes: 8 bytes give K1K1K1 and 16 give K1K2K1, since for a 16-byte
		// key positions 16 to 23 take key[0] to key[7].
		byte[] k = new byte[24];
		for (int i = 0; i < k.length; i++) {
			k[i] = key[i % key.length];
		}
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}

	/** CBC-MAC: zero IV, data zero-padded to whole blocks. */
	static byte[] cbcMac(byte[] key, byte[] data) throws Exception {
		byte[] mac = new byte[8];
		// The all-zero start acts as the zero IV, and a short last block is XORed only over its
		// own bytes, which equals zero padding; 14 bytes give one full block and then 6 bytes with
		// 2 implied zeros.
		for (int i = 0; i < data.length; i += 8) {
			for (int j = 0; j < 8 && i + j < data.length; j++) {
				mac[j] ^= data[i + j];
			}
			mac = des(key, mac);
		}
		return mac;
	}

	/** A key as hex text under the LMK. */
	static byte[] underLmk(byte[] clear) throws Exception {
		// Returns the ciphertext as uppercase hex text in bytes, so a 16-byte key becomes 32
		// characters.
		return text(des(LMK, clear)).getBytes();
	}

	@Test
	public void factoryBuildsEnginesAndRefusesUnknownType() throws Exception {
		assertEquals(Engine.EngineType_SJY49, engine.getType());
		InitParams params = new InitParams();
		params.setEMIp("127.0.0.1");
		params.setEMPort(device.getPort());
		// No type is set here, and this call is expected to build a working engine whose 8-byte
		// result shows a full round trip.
		assertEquals(8, EngineFactory.getEngine(params).symmetricKeyEnc(new byte[8]).length);

		params.setEMType(3);
		try {
			EngineFactory.getEngine(params);
			fail();
		} catch (EMException e) {
			assertEquals(ErrorCode.KE_EM_UnSupportDevice, e.getErrorCode());
		}
		// Once params says type 3, the one-argument form refuses it, yet the two-argument form
		// with 0 is expected to succeed.
		assertEquals(8, EngineFactory.getEngine(params, 0).symmetricKeyEnc(new byte[8]).length);
	}

	@Test
	public void encryptsUnderLmk() throws Exception {
		byte[] data = hex("0123456789ABCDEF00112233445566778899");
		// The data is 18 bytes and the device zero-pads it to whole blocks, so the expected value
		// is DESede of the data extended to 24 bytes.
		assertArrayEquals(des(LMK, Arrays.copyOf(data, 24)), engine.symmetricKeyEnc(data));
	}

	@Test
	public void encryptsWithKeyAndDivdata() throws Exception {
		byte[] clear = hex("00112233445566778899AABBCCDDEEFF");
		byte[] key = engine.symmetricKeyEnc(clear);
		byte[] data = hex("0123456789ABCDEF");
		// The key is the LMK ciphertext of clear, returned by the one-argument call. The device
		// decrypts it, skips the 8-byte divdata and encrypts with the clear key, so the expected
		// value ignores divdata.
		assertArrayEquals(des(clear, data), engine.symmetricKeyEnc((byte) 1, (byte) 0, key, hex("1122334455667788"), data));
	}

	@Test
	public void readsKeySetByIndex() throws Exception {
		List keys = engine.getSymmKeyByIndex(1, 0);
		// The device derives 48 bytes from the index and type and encrypts them under the LMK. The
		// test expects three 16-byte keys, and a different index must give different keys.
		assertEquals(3, keys.size());
		assertEquals(16, ((byte[]) keys.get(0)).length);
		assertFalse(Arrays.equals((byte[]) keys.get(0), (byte[]) engine.getSymmKeyByIndex(2, 0).get(0)));
	}

	@Test
	public void failedProbeMarksConnectionClosed() throws Exception {
		HsmSockConnection conn;
		// The port is freed before the connection is made, so the constructor's probe finds no
		// listener; the connection must then report both not connected and closed.
		try (ServerSocket server = new ServerSocket(0)) {
			conn = new HsmSockConnection("127.0.0.1", server.getLocalPort());
		}
		assertFalse(conn.isConnected());
		assertTrue(conn.isClosed());
	}

	@Test
	public void deviceErrorReachesCaller() throws Exception {
		// Index 200 is outside the device's range of 1 to 64, so it answers with its no-key code,
		// and that reason must reach the caller.
		assertRefused("密钥不存在", () -> engine.getSymmKeyByIndex(200, 0));
	}

	@Test
	public void verifiesArqcAndBuildsArpc() throws Exception {
		// In mode 2 the device checks the ARQC as the LMK CBC-MAC over divdata (8+2 bytes)
		// followed by the data. It then builds the ARPC by XORing the ARQC with the zero-padded
		// authorisation code 3030 and encrypting the result under the LMK.
		byte[] arqc = cbcMac(LMK, hex("01020304050607080102AABBCCDD"));
		byte[] arpc = engine.indexVerifyARQCBuildARPC((byte) 1, (byte) 2, hex("0102030405060708"), hex("0102"), arqc,
				(byte) 1, (byte) 0, (byte) 1, (byte) 0, hex("AABBCCDD"), hex("3030"));
		byte[] arqcXorArc = arqc.clone();
		arqcXorArc[0] ^= 0x30;
		arqcXorArc[1] ^= 0x30;
		assertArrayEquals(des(LMK, arqcXorArc), arpc);
		// An ARQC that does not match the computed MAC is refused with the device's
		// transaction-failure code.
		assertRefused("交易失败", () -> engine.indexVerifyARQCBuildARPC((byte) 1, (byte) 2, hex("0102030405060708"), hex("0102"),
				hex("1122334455667788"), (byte) 1, (byte) 0, (byte) 1, (byte) 0, hex("AABBCCDD"), hex("3030")));
	}

	@Test
	public void computesPboc2Mac() throws Exception {
		byte[] mac = engine.PBOC2_0Mac(hex("0000000000000001"), hex("0102030405060708"), hex("0102"), (byte) 1, (byte) 0,
				(byte) 1, (byte) 0, hex("1122334455667788"));
		// The first argument is the IV and the data is a single block, so the MAC is the first 4
		// bytes of DESede of IV XOR data, and 0000000000000001 XOR 1122334455667788 =
		// 1122334455667789.
		assertArrayEquals(Arrays.copyOf(des(LMK, hex("1122334455667789")), 4), mac);
	}

	@Test
	public void translatesPinBlockAndMacs() throws Exception {
		byte[] zpk1 = hex("0123456789ABCDEF"), zpk2 = hex("FEDCBA98765432100123456789ABCDEF"), zak2 = hex("1111111122222222");
		// mac1 is the MAC the device expects for DATA under zak1: the first 4 bytes of the
		// CBC-MAC, written as 8 hex characters.
		byte[] zak1 = hex("2222222233333333"), mac1 = text(Arrays.copyOf(cbcMac(zak1, "DATA".getBytes()), 4)).getBytes();
		byte[] pin = hex("0412AC89ABCDEF67");
		byte[] data2 = "MACDATA1".getBytes();
		// PIN types '0' and '0' need the account, which is supplied. MAC note 11 makes the device
		// first verify mac1 over DATA under zak1 and then generate a MAC over data2 under zak2.
		List<byte[]> out = engine.ConverEncryPin_Mac((byte) '1', (byte) '0', (byte) '0', underLmk(zpk1),
				text(des(zpk1, pin)).getBytes(), "400000123456".getBytes(), null, null, (byte) 0, null, underLmk(zpk2),
				"11".getBytes(), underLmk(zak1), mac1, "0004".getBytes(), "DATA".getBytes(),
				(byte) '0', (byte) '#', underLmk(zak2), "0008".getBytes(), data2, (byte) '0');
		// The device encrypts the PIN block zero-extended to the ZPK2 length, here 16 bytes, so
		// the expected value is two DESede blocks in hex.
		assertEquals(text(des(zpk2, Arrays.copyOf(pin, 16))), new String(out.get(0)));
		assertEquals(text(Arrays.copyOf(des(zak2, data2), 4)), new String(out.get(1)));

		// Note 10 only verifies, so the reply holds just the translated PIN block.
		out = engine.ConverEncryPin_Mac((byte) '1', (byte) '0', (byte) '0', underLmk(zpk1), text(des(zpk1, pin)).getBytes(),
				"400000123456".getBytes(), null, null, (byte) 0, null, underLmk(zpk2), "10".getBytes(),
				underLmk(zak1), mac1, "0004".getBytes(), "DATA".getBytes(), (byte) '0',
				(byte) '#', null, null, null, (byte) '0');
		assertEquals(1, out.size());
	}

	@Test
	public void generatesRandomKeysAndTranslatesThemToLmk() throws Exception {
		byte[] zmk = underLmk(hex("0123456789ABCDEFFEDCBA9876543210"));
		// The test expects the second element as 32 characters and the check value as 16
		// characters, which is 8 bytes in hex; two generations must give different keys.
		List<byte[]> ia = engine.genRandomKey((byte) 2, (byte) '0', zmk, (byte) '0', (byte) '1', (byte) '1', (byte) '1');
		List<byte[]> fi = engine.genRandomKey((byte) 0, (byte) '1', zmk, (byte) 0, (byte) 0, (byte) 0, (byte) '1');
		assertEquals(32, ia.get(1).length);
		assertEquals(16, ia.get(2).length);
		assertFalse(Arrays.equals(ia.get(1), fi.get(1)));

		// The device decrypts both keys under the ZMK and re-encrypts them under the LMK. The LMK
		// forms and check values must therefore match those from generation, in the order ia, fi,
		// ia, fi.
		List<byte[]> lmk = engine.GenZMKToLMKKey(zmk, ia.get(0), fi.get(0));
		assertArrayEquals(ia.get(1), lmk.get(0));
		assertArrayEquals(fi.get(1), lmk.get(1));
		assertArrayEquals(ia.get(2), lmk.get(2));
		assertArrayEquals(fi.get(2), lmk.get(3));
	}

	@Test
	public void generatesAndVerifiesMac() throws Exception {
		byte[] zak2 = hex("00112233445566778899AABBCCDDEEFF");
		byte[] data2 = "12345678".getBytes();
		// Note 01 only generates. The MAC over the single 8-byte block data2 is the first 4 bytes
		// of its DESede under zak2, as 8 hex characters.
		byte[] mac = engine.VerifyMac("01".getBytes(), "0".getBytes(), (byte) 0, null, null, null, null, (byte) 0, (byte) 0,
				underLmk(zak2), "0008".getBytes(), data2, (byte) '0');
		assertEquals(text(Arrays.copyOf(des(zak2, data2), 4)), new String(mac));

		// Note 10 verifies the MAC just made: a normal return means it passed, and the wrong MAC
		// below must bring the MAC-failure reason.
		engine.VerifyMac("10".getBytes(), "0".getBytes(), (byte) 0, underLmk(zak2), mac, "0008".getBytes(), data2, (byte) '0',
				(byte) 0, null, null, null, (byte) 0);
		assertRefused("MAC验证失败", () -> engine.VerifyMac("10".getBytes(), "0".getBytes(), (byte) 0, underLmk(zak2),
				"00000000".getBytes(), "0008".getBytes(), data2, (byte) '0', (byte) 0, null, null, null, (byte) 0));
	}

	/**
	 * Passes only when the call throws EMException with a message ending in reason; a normal
	 * return fails with reason as the message.
	 */
	static void assertRefused(String reason, Callable<?> call) throws Exception {
		try {
			call.call();
			fail(reason);
		} catch (EMException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(reason));
		}
	}

	@Test
	public void symmetricKeyEncChecksArguments() throws Exception {
		assertRefused("加密算法标识错误", () -> engine.symmetricKeyEnc((byte) 2, (byte) 0, null, null, new byte[8]));
		assertRefused("初始化方法错误", () -> engine.symmetricKeyEnc((byte) 0, (byte) 3, null, null, new byte[8]));
		assertRefused("分散因子长度不正确", () -> engine.symmetricKeyEnc((byte) 0, (byte) 0, null, new byte[7], new byte[8]));
		assertRefused("数据为空", () -> engine.symmetricKeyEnc((byte) 0, (byte) 0, null, null, null));
		// The limit is 4000 bytes for both overloads: 4001 is refused, and 4000 bytes, already a
		// multiple of 8, come back as 4000 bytes.
		assertRefused("数据长度超限", () -> engine.symmetricKeyEnc((byte) 0, (byte) 0, null, null, new byte[4001]));
		assertRefused("明文长度超限", () -> engine.symmetricKeyEnc(new byte[4001]));
		assertEquals(4000, engine.symmetricKeyEnc(new byte[4000]).length);
	}

	@Test
	public void converEncryPinMacRequiresFieldsByPinFormatAndMacType() {
		// pinType1, pinType2, macNote, and the field left out
		Object[][] cases = {{'0', '1', "00", "异或PINBLOCK所用帐号不能为空"}, {'1', '3', "00", "补位码不能为空"},
				{'5', '1', "00", "终端号不能为空"}, {'5', '5', "00", "PIN偏移量不能为空"}, {'1', '1', "10", "验证MAC的ZAK不能为空"},
				{'1', '1', "01", "计算MAC的ZAK不能为空"}};
		for (Object[] c : cases) {
			byte t1 = (byte) (char) (Character) c[0], t2 = (byte) (char) (Character) c[1];
			// Each PIN field is supplied except the one the case expects to be missing. The test
			// finds it by comparing the expected message with the first four rows as the same
			// literal object, so the ZAK cases get every PIN field.
			boolean acct = c[3] != cases[0][3], pad = c[3] != cases[1][3], ter = c[3] != cases[2][3], off = c[3] != cases[3][3];
			try {
				// First byte '0' means no source ZPK, so zpk1 may be null; each message must match
				// exactly, with nothing added before it.
				engine.ConverEncryPin_Mac((byte) '0', t1, t2, null, new byte[16], acct ? new byte[12] : null,
						pad ? new byte[12] : null, ter ? new byte[8] : null, (byte) 0, off ? new byte[12] : null, new byte[16],
						((String) c[2]).getBytes(), null, null, null, null, (byte) 0, (byte) 0, null, null, null, (byte) 0);
				fail((String) c[3]);
			} catch (EMException e) {
				assertEquals(c[3], e.getMessage());
			}
		}
	}
}
