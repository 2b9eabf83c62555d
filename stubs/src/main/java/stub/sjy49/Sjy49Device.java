/*
 * Stand-in for the SJY49 hardware security module: a device is not rebuilt here. This plain
 * program lets the engine's code run on this machine. It listens on 127.0.0.1 on the port it is
 * given, reads frames of a 2-byte big-endian length plus body, and answers with the same framing.
 *
 * Its results are DESede (javax.crypto, ECB) under its own test LMK, 0123456789ABCDEFFEDCBA9876543210
 * (double length). Keys in the key-management commands (IA/FI, SG, SC, SQ) are hex text under that
 * LMK, with an X (32 characters) or Y (48) tag or none (16). Field sizes this stand-in reads where
 * the frame gives none: ARQC 8 bytes (0xEC); key type 1, MAC 8 characters, MAC data length
 * 4 hex characters (SC/SQ); PIN block 16, account 12, pad 12, terminal 8, offset 12 characters (SQ).
 * A MAC is the first 4 bytes of the CBC-MAC (zero IV, zero-padded) of the data under the ZAK, as 8 hex
 * characters; the SC/SQ verify part answers error 01 when the MAC sent differs from that of data1 under zak1.
 * In 0xEC modes 1 and 2 the ARQC must be the CBC-MAC under the LMK (zero IV, zero-padded) of divdata1,
 * divdata2 and the data, in that order, or the answer is error 2.
 */
package stub.sjy49;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Sjy49Device {

	/** 本机测试LMK. */
	public static final byte[] LMK = unhex("0123456789ABCDEFFEDCBA9876543210");

	/** 错误码: 命令格式错误(0x..族), 输入数据无效(密钥管理族), 交易类型不支持, 密钥不存在, MAC验证失败(密钥管理族), 交易失败(0x..族). */
	static final int ERR_FORMAT = 1, ERR_DATA = 21, ERR_UNKNOWN = 4, ERR_NO_KEY = 9, ERR_MAC = 1, ERR_ARQC = 2;

	/** 0xDC 持有密钥的索引: 1 至 64. */
	static final int MAX_KEY_INDEX = 64;

	private final ServerSocket server;
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		Sjy49Device device = start(Integer.parseInt(args[0]));
		System.out.println("SJY49 stand-in listening on 127.0.0.1:" + device.getPort());
	}

	/** Listens on 127.0.0.1; port 0 takes a free port. */
	public static Sjy49Device start(int port) throws IOException {
		final Sjy49Device device = new Sjy49Device(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				device.acceptLoop();
			}
		}, "sjy49-accept");
		acceptor.start();
		return device;
	}

	private Sjy49Device(ServerSocket server) {
		this.server = server;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "sjy49-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				byte[] reply = answer(body);
				out.writeShort(reply.length);
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// peer closed
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Answers one request body with the reply body. */
	byte[] answer(byte[] body) {
		boolean binary = body.length > 1 && (body[1] & 0xff) >= 0x80;
		byte[] code = slice(body, binary ? 0 : 8, 2);
		byte[] head = slice(body, binary ? 2 : 0, 8);
		byte[] respCode = {code[0], (byte) (code[1] + 1)};
		int err = 0;
		byte[] payload = new byte[0];
		try {
			if (body.length < (binary ? 14 : 10)) {
				throw new Refusal(binary ? ERR_FORMAT : ERR_DATA);
			}
			Reader r = new Reader(body, binary ? 14 : 10, binary ? ERR_FORMAT : ERR_DATA);
			payload = binary ? binaryCommand(code[1] & 0xff, r) : keyCommand(new String(code, "ISO-8859-1"), r);
		} catch (Refusal e) {
			err = e.code;
			payload = new byte[0];
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("SJY49 " + (binary ? hex(code) : new String(code)) + " " + hex(body) + " -> " + err);
		byte[] reply = new byte[2 + 8 + (binary ? 1 : 2) + payload.length];
		if (binary) {
			System.arraycopy(respCode, 0, reply, 0, 2);
			System.arraycopy(head, 0, reply, 2, 8);
			reply[10] = (byte) err;
			System.arraycopy(payload, 0, reply, 11, payload.length);
		} else {
			System.arraycopy(head, 0, reply, 0, 8);
			System.arraycopy(respCode, 0, reply, 8, 2);
			System.arraycopy(ascii(String.format("%02X", err)), 0, reply, 10, 2);
			System.arraycopy(payload, 0, reply, 12, payload.length);
		}
		return reply;
	}

	/** 命令码(2) + 报文头(8) + 保留字(4) + 数据 族. */
	private byte[] binaryCommand(int code, Reader r) throws Refusal {
		switch (code) {
		case 0xC2: { // 数据加密: flag, initFun, [keyLen(2) key [divdata(8)]] dataLen(2) data
			r.take(2);
			byte[] key = LMK;
			if (r.shortAt(0) != r.remaining() - 2) {
				key = lmkKey(r.take(r.u16()));
				if (r.shortAt(0) != r.remaining() - 2) {
					r.take(8);
				}
			}
			byte[] enc = des(Cipher.ENCRYPT_MODE, key, pad8(r.take(r.u16())));
			return concat(new byte[] {(byte) (enc.length >> 8), (byte) enc.length}, enc);
		}
		case 0xDC: { // 按索引取密钥: index, type
			int index = r.u8(), type = r.u8();
			if (index < 1 || index > MAX_KEY_INDEX) {
				throw new Refusal(ERR_NO_KEY);
			}
			byte[] keys = new byte[48];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = (byte) (index * 31 + type * 7 + i);
			}
			keys = des(Cipher.ENCRYPT_MODE, LMK, keys);
			return concat(new byte[] {0, (byte) keys.length}, keys);
		}
		case 0xEC: { // ARQC验证/ARPC: 卡识别符, 处理方式, 分散因子(8+2), ARQC(8), 4字节, [len data], [授权码]
			r.take(1);
			int mode = r.u8();
			byte[] divdata = r.take(10);
			byte[] arqc = r.take(8);
			r.take(4);
			if ((mode == 1 || mode == 2) && !Arrays.equals(arqc, cbcMac(LMK, new byte[8], concat(divdata, r.take(r.u16()))))) {
				throw new Refusal(ERR_ARQC);
			}
			byte[] arc = mode == 2 || mode == 3 ? pad8(r.take(r.remaining())) : new byte[8];
			for (int i = 0; i < 8; i++) {
				arqc[i] ^= arc[i];
			}
			return des(Cipher.ENCRYPT_MODE, LMK, arqc);
		}
		case 0xE8: { // PBOC MAC: 初始向量, 分散因子(8+2), 4字节, len(2), data
			int ivLen = 0;
			while (r.remaining() >= ivLen + 16 && r.shortAt(ivLen + 14) != r.remaining() - ivLen - 16) {
				ivLen++;
			}
			byte[] iv = Arrays.copyOf(r.take(ivLen), 8);
			r.take(14);
			return Arrays.copyOf(cbcMac(LMK, iv, r.take(r.u16())), 4);
		}
		default:
			throw new Refusal(ERR_UNKNOWN);
		}
	}

	/** 报文头(8) + 命令码(2) + 数据 族. */
	private byte[] keyCommand(String code, Reader r) throws Refusal {
		if (code.equals("IA") || code.equals("FI")) {
			if (code.equals("FI")) {
				r.take(1);
			}
			byte[] zmk = r.key();
			if (r.remaining() != 1 && r.remaining() != 4) {
				throw new Refusal(ERR_DATA);
			}
			byte[] key = new byte[zmk.length / 2];
			random.nextBytes(key);
			byte[] zmkClear = lmkKey(unhex(zmk));
			return concat(taggedHex(des(Cipher.ENCRYPT_MODE, zmkClear, key)),
					taggedHex(des(Cipher.ENCRYPT_MODE, LMK, key)), checkValue(key));
		}
		if (code.equals("SG")) {
			byte[] zmkClear = lmkKey(unhex(r.key()));
			byte[] zpk = des(Cipher.DECRYPT_MODE, zmkClear, unhex(r.key()));
			byte[] zak = des(Cipher.DECRYPT_MODE, zmkClear, unhex(r.key()));
			return concat(taggedHex(des(Cipher.ENCRYPT_MODE, LMK, zpk)), taggedHex(des(Cipher.ENCRYPT_MODE, LMK, zak)),
					checkValue(zpk), checkValue(zak));
		}
		if (code.equals("SC")) {
			String macNote = new String(r.take(2));
			r.take(macNote.equals("11") ? 2 : 1);
			return macPart(macNote, r);
		}
		if (code.equals("SQ")) {
			int pinFlag = r.u8(), t1 = r.u8(), t2 = r.u8();
			byte[] pin = new byte[8];
			if (pinFlag == '1') {
				byte[] zpk1 = lmkKey(unhex(r.key()));
				pin = des(Cipher.DECRYPT_MODE, zpk1, unhex(r.take(16)));
			}
			r.take((t1 == '0' || t2 == '0' ? 12 : 0) + (t1 == '3' || t2 == '3' ? 12 : 0) + (t1 == '5' || t2 == '5' ? 8 : 0)
					+ (t1 == '5' && t2 != '5' ? 13 : 0));
			byte[] zpk2 = lmkKey(unhex(r.key()));
			byte[] block = des(Cipher.ENCRYPT_MODE, zpk2, Arrays.copyOf(pin, zpk2.length));
			return concat(taggedHex(block), macPart(new String(r.take(2)), r));
		}
		throw new Refusal(ERR_UNKNOWN);
	}

	/** 验证部分(10/11)与生成部分(01/11); 返回生成的MAC(8个十六进制字符). */
	private byte[] macPart(String macNote, Reader r) throws Refusal {
		if (macNote.equals("10") || macNote.equals("11")) {
			byte[] zak1 = r.key();
			String sent = new String(r.take(8));
			if (!sent.equalsIgnoreCase(mac(zak1, r.take(r.hexLength())))) {
				throw new Refusal(ERR_MAC);
			}
			r.take(zak1.length / 16 != 1 ? 1 : 0);
		}
		r.take(macNote.equals("11") ? 1 : 0);
		if (macNote.equals("01") || macNote.equals("11")) {
			byte[] zak2 = r.key();
			return ascii(mac(zak2, r.take(r.hexLength())));
		}
		return new byte[0];
	}

	/** LMK下的ZAK对数据的MAC: CBC-MAC前4字节, 8个十六进制字符. */
	private static String mac(byte[] zak, byte[] data) throws Refusal {
		return hex(Arrays.copyOf(cbcMac(lmkKey(unhex(zak)), new byte[8], data), 4));
	}

	/** 请求数据读取; 数据不足时拒绝. */
	static class Reader {
		private final byte[] b;
		private int pos;
		private final int err;

		Reader(byte[] b, int pos, int err) {
			this.b = b;
			this.pos = pos;
			this.err = err;
		}

		int remaining() {
			return b.length - pos;
		}

		byte[] take(int n) throws Refusal {
			if (n < 0 || n > remaining()) {
				throw new Refusal(err);
			}
			pos += n;
			return Arrays.copyOfRange(b, pos - n, pos);
		}

		int u8() throws Refusal {
			return take(1)[0] & 0xff;
		}

		int u16() throws Refusal {
			byte[] two = take(2);
			return (two[0] & 0xff) << 8 | (two[1] & 0xff);
		}

		int shortAt(int off) {
			return remaining() < off + 2 ? -1 : (b[pos + off] & 0xff) << 8 | (b[pos + off + 1] & 0xff);
		}

		/** 密钥: 标识X取32个字符, Y取48个, 无标识取16个. */
		byte[] key() throws Refusal {
			int tag = remaining() > 0 ? b[pos] : 0;
			take(tag == 'X' || tag == 'Y' ? 1 : 0);
			return take(tag == 'X' ? 32 : tag == 'Y' ? 48 : 16);
		}

		/** 4个十六进制字符的长度. */
		int hexLength() throws Refusal {
			try {
				return Integer.parseInt(new String(take(4), "ISO-8859-1"), 16);
			} catch (Exception e) {
				throw new Refusal(err);
			}
		}
	}

	static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code) {
			this.code = code;
		}
	}

	/** LMK下的密钥密文(8/16/24字节)解密为明文密钥. */
	private static byte[] lmkKey(byte[] cipher) throws Refusal {
		if (cipher.length != 8 && cipher.length != 16 && cipher.length != 24) {
			throw new Refusal(ERR_DATA);
		}
		return des(Cipher.DECRYPT_MODE, LMK, cipher);
	}

	/** DESede/ECB; 8或16字节密钥按K1K1K1或K1K2K1展开. */
	static byte[] des(int mode, byte[] key, byte[] data) throws Refusal {
		return crypt("DESede/ECB/NoPadding", mode, key, null, data);
	}

	/** CBC-MAC: 补零到8的倍数, 取最后一块. */
	static byte[] cbcMac(byte[] key, byte[] iv, byte[] data) throws Refusal {
		byte[] enc = crypt("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, key, iv, pad8(data));
		return Arrays.copyOfRange(enc, enc.length - 8, enc.length);
	}

	private static byte[] crypt(String alg, int mode, byte[] key, byte[] iv, byte[] data) throws Refusal {
		if (data.length % 8 != 0) {
			throw new Refusal(ERR_DATA);
		}
		byte[] k = new byte[24];
		for (int i = 0; i < 24; i++) {
			k[i] = key[key.length == 24 ? i : i % key.length];
		}
		try {
			Cipher c = Cipher.getInstance(alg);
			SecretKeySpec spec = new SecretKeySpec(k, "DESede");
			if (iv == null) {
				c.init(mode, spec);
			} else {
				c.init(mode, spec, new IvParameterSpec(iv));
			}
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] checkValue(byte[] key) throws Refusal {
		return ascii(hex(des(Cipher.ENCRYPT_MODE, key, new byte[8])));
	}

	private static byte[] taggedHex(byte[] key) {
		String text = hex(key);
		return ascii((text.length() == 32 ? "X" : text.length() == 48 ? "Y" : "") + text);
	}

	/** n bytes from off, zero-filled where the body is shorter. */
	static byte[] slice(byte[] body, int off, int n) {
		return Arrays.copyOf(Arrays.copyOfRange(body, Math.min(off, body.length), Math.min(off + n, body.length)), n);
	}

	static byte[] pad8(byte[] data) {
		return Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
	}

	static byte[] concat(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] p : parts) {
			int at = all.length;
			all = Arrays.copyOf(all, at + p.length);
			System.arraycopy(p, 0, all, at, p.length);
		}
		return all;
	}

	static byte[] ascii(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] unhex(byte[] text) throws Refusal {
		try {
			return unhex(new String(text, "ISO-8859-1"));
		} catch (Exception e) {
			throw new Refusal(ERR_DATA);
		}
	}

	public static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
