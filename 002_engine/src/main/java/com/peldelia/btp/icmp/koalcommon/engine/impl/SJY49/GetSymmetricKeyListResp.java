/*
 * Reads the key-list response once BaseResp.decode has checked the response code and the error
 * byte and skipped 11 bytes. The payload is a two-byte length followed by keys placed end to end
 * without separators, which are cut into equal pieces.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取一组对称密钥命令的响应.
 * 加密机响应帧格式.
 * <pre>
 *     　　名称       长度(byte)
 * ---------------------------------------
 * 响应代码               2
 * 报文头                 8
 * 错误代码               1
 * 对称密钥长度           2
 * 对称密钥              N
 * </pre>
 */
public class GetSymmetricKeyListResp extends BaseResp {

	/** 响应码. */
	public final static byte[] RESPCODE = {'I', -35};

	/** 对称密钥列表. */
	private List keyList = null;

	/**
	 * 构造方法.
	 */
	public GetSymmetricKeyListResp() {
	}

	/**
	 * 解析响应数据区域.
	 * @param respData 响应数据.
	 * @param offset 数据区域开始索引.
	 * @param size 数据区域长度. 
	 */
	@Override
	protected void encodeData(byte[] respData, int offset, int size) {
        // Big-endian unsigned length: bytes 0x01, 0x00 give 256.
        int keyLen = (respData[offset] & 0xff) * 256 + (respData[offset + 1] & 0xff);
        byte[] keyBuff = new byte[keyLen];
        System.arraycopy(respData, offset + 2, keyBuff, 0, keyLen);
        
        int SYMM_KEY_LEN = 16;
        int keyNum = 0;
        //密钥间无分隔符
        if(keyLen == 16){//长度为16时，按8字节切分
        	keyNum = keyLen / 8; 
			SYMM_KEY_LEN = 8;
        }else{
        	keyNum = keyLen / SYMM_KEY_LEN;
        }
        
        keyList = new ArrayList();
        int nOffset = 0;
        for(int i = 0; i < keyNum; i++){
             byte[] oneKey = new byte[SYMM_KEY_LEN];
             System.arraycopy(keyBuff, nOffset, oneKey, 0, SYMM_KEY_LEN);
             nOffset += SYMM_KEY_LEN;
             keyList.add(oneKey);
        }
	}

	/**
	 * Null until a response has been decoded.
	 */
	public List getSymmetricKeyList() {
		return keyList;
	}
	@Override
	public String getFunction() {
		return "根据索引获取一组对称密钥";
	}

	@Override
	public byte[] getRespCode() {
		return RESPCODE;
	}
}
