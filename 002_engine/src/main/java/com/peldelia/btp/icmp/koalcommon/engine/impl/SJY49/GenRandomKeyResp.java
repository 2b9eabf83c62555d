package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import java.util.ArrayList;
import java.util.List;

/**
 * IA/FI命令响应.
 * 加密机响应帧格式.
 * <pre>
 * 　  名称			长度(byte)
 * ---------------------------------------
 * 报文头				8
 * 响应代码			 	2  [IB,FJ]
 * 错误代码				2
 * 密钥长度标识			1  [X,Y] (可选)
 * 密钥				16或32或48
 * 密钥长度标识			1  [X,Y] (可选)
 * LMK下的密钥			16或32或48
 * 校验值				16
 * </pre>
 */
public class GenRandomKeyResp extends BaseKeyResp {

	
	/** 响应码:IB . */
	public final static byte[] RESPCODE_IA = {'I', 'B'};
	
	/** 响应码:FJ . */
	public final static byte[] RESPCODE_FI = {'F', 'J'};

	/** 生成密钥. */
	private List<byte[]> keyList = null;

	/** MAC运算标识,为'1'时为FI响应. */	
	private byte flag;

	/**
	 * 构造方法.
	 */
	public GenRandomKeyResp(byte flag){
		
		// flag must equal the command's flag so that getRespCode matches the reply.
		this.flag = flag;
	}
	
	@Override
	protected void encodeData(byte[] respData, int offset, int size) {

		// The first key's tag sets the length of both keys; the second tag byte is skipped by the
		// same off and never read.
		byte type = respData[offset];
		int off = 0;
		int SYMM_KEY_LEN = 16;
		if('X' == type){
			SYMM_KEY_LEN = 32;
			off = 1;
		}else if('Y' == type){
			SYMM_KEY_LEN = 48;
			off = 1;
		}
		// The list is replaced on each decode and is null before the first one.
		keyList = new ArrayList<byte[]>();
		byte[] key = new byte[SYMM_KEY_LEN];
		// offset += off advances offset before the copy. With tag 'X', key 1 is at +1, key 2 at
		// +34 and the check value at +66.
		System.arraycopy(respData, offset += off, key, 0, SYMM_KEY_LEN);
		offset += SYMM_KEY_LEN;		
		keyList.add(key);
		
		// 使用（LMK对ZPK/ZAK加密）
		key = new byte[SYMM_KEY_LEN];
		System.arraycopy(respData, offset += off, key, 0, SYMM_KEY_LEN);
		offset += SYMM_KEY_LEN;		
		keyList.add(key);
		
		byte[] tmp = new byte[16];
		
		//校验值
		System.arraycopy(respData, offset, tmp, 0, 16);
		keyList.add(tmp);
	}

	/**
	 * 返回密钥列表. <br>
	 * 包含：生成的密钥、LMK下的密钥、校验值.
	 * @return 密钥列表.
	 */
	public List<byte[]> getKeyList() {
		return keyList;
	}

	@Override
	public String getFunction() {
		return "生成随机密钥和密码校验值";
	}

	@Override
	public byte[] getRespCode() {
		if(flag == '1'){//HEX字符"1"
			return RESPCODE_FI;
		}
		return RESPCODE_IA;
	}
}
