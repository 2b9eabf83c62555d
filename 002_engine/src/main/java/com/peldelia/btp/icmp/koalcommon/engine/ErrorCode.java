/*
 * Error codes for the crypto devices come in three forms. The first is int constants whose texts
 * sit in a Properties table keyed by decimal strings, read by getErrorDesc. The second is prebuilt
 * ErrorCode instances pairing a code with a message, which EMException(ErrorCode) unpacks. The
 * third is byte status values from device replies, turned into text by SJY49GetErr and getErr.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

import java.util.Properties;

/**
 * 错误代码类
 */
public class ErrorCode {
	
	private int code = 0;
	private String msg = null;
	/**
	 * Private constructor, so the static instances below are the only ErrorCode objects.
	 */
	private ErrorCode(int code, String msg){
		this.code = code;
		this.msg = msg;
	}
	
	public int getCode(){
		return code;
	}
	
	public String getMessage(){
		return msg;
	}
	
	//错误编码描述  
	static Properties errorDesc = new Properties();
	/**
	 * 操作成功
	 */
	public static final int KL_OK 	= 0;
	
	/**
	 * 未知加密设备错误
	 */
	public static final int KE_EM_UnKnowError 				= -14000;
	
	/**
	 * 不支持的加密设备
	 */
	public static final int KE_EM_UnSupportDevice 			= -14001;
	
	/**
	 * 不支持的加密算法 
	 */
	public static final int KE_EM_NoSuchAlgorithm			= -14002;
	
	/**
	 * 该功能不被支持
	 */
	public static int KM_EM_NOT_SUPPORTED	= -14003;
	
	/**
	 *  SJY15未知的加密设备错误
	 */
	public static final int KE_EM_UnKnowError_SJY15 		= -14100;
	
	/**
	 *  SJY15加密设备产生工作密钥错误	
	 */
	public static final int KE_EM_GenWK_SJY15				= -14101;
	
	/**
	 *  SJY15加密设备导出根证书错误	
	 */
	public static final int KE_EM_ExportRootRSADerEncodePubKey_SJY15	= -14102;
	
	/**
	 *  SJY15加密设备私钥操作出错
	 */
	
	public static final int KE_EM_PrivateKeyOperation_SJY15	= -14103;
	
	/**
	 *  SJY15加密设备签名操作出错
	 */
	
	public static final int KE_EM_Signature_SJY15	= -14104;
	
	/**
	 *  SJY15加密设备SSF33密钥长度出错
	 */
	
	public static final int KE_EM_ERROR_KEY_LENGTH_SJY15	= -14105;
	
	/**
	 * ASN运算编码失败
	 */
	
	public static final int KE_EM_ASN_ENCODE_ERR = -14201;
	
	
	/**
	 * SJY42加密机错误代码 
	 */
	public static final int KM_EM_NOT_SUPPORTED_SJY42	= -14201;
	
	/**
	 * 对称密钥分散因子错误码
	 */ 
	public static final int KM_EM_DIVFACTOR_LENGTHERR_SJY49	= -14901;

	/**
	 * 参数非法
	 */
	public static int KM_EM_ARGUES_ILLEGAL 		= -14298;
	
	/**
	 * Ready-made code and message pairs to pass to EMException(ErrorCode) in place of a table
	 * lookup.
	 */
	public static final ErrorCode KM_EM_GET_KEY_PAIR = new ErrorCode(KE_EM_ERROR_KEY_LENGTH_SJY15, "获取加密机密钥对失败");
	public static final ErrorCode KM_EM_KEY_PAIR_NOT_FOUND = new ErrorCode(KM_EM_ARGUES_ILLEGAL, "无法从加密机找到该密钥对");
	public static final ErrorCode KM_EM_SIGNATURE_FAILED = new ErrorCode(-14297, "加密机签名失败");
	public static final ErrorCode KM_EM_VERIFY_SIGNATURE_FAILED = new ErrorCode(-14296, "加密机验签失败");
	public static final ErrorCode KM_EM_PUBKEY_ENCODE_DECODE_FAILED = new ErrorCode(-14295, "公钥编码/解码失败");
	public static final ErrorCode KM_EM_NONE_KEY_PAIR_LOADED = new ErrorCode(-14294, "加载密钥库失败，加密机不存在任何密钥对");
	
	static {
		
		// Keys are decimal strings because getErrorDesc looks up key+"". An int key here would
		// never be found.
		errorDesc.put( "0", "0,操作成功"  ) ;
		errorDesc.put( "-14000", "未知加密设备错误"  ) ;
		errorDesc.put( "-14001", "不支持的加密设备"  ) ;
		errorDesc.put( "-14002", "不支持的对称算法"  ) ;
		// Built from the field's value at class initialisation, so this key is "-14003". errorDesc
		// is declared above this block, so it already exists when the block runs.
		errorDesc.put( ""+KM_EM_NOT_SUPPORTED, "该功能不被支持"  ) ;
		
		errorDesc.put( "-14100", "SJY15加密机未知错误"  ) ;
		errorDesc.put( "-14101", "SJY15加密机产生工作密钥错误"  ) ;
		errorDesc.put( "-14102", "SJY15加密机导出根证书错误"  ) ;
		errorDesc.put( "-14103", "SJY15加密机私钥操作出错"  ) ;
		errorDesc.put( "-14104", "SJY15加密机签名操作出错"  ) ;
		errorDesc.put( "-14105", "SJY15加密机SSF33密钥长度出错"  ) ;
		
		errorDesc.put( "-14201", "ASN运算编码失败"  ) ;
		
		errorDesc.put( "-14201", "SJY42加密机不支持该操作"  ) ;

        errorDesc.put( "-14901", "SJY49加密机对称密钥分散因子长度错误"  ) ;
	}
	
	/**
	 * Example: -14001 gives "-14001:" followed by that code's text. A code with no entry, such as
	 * -1, gives "-1:" followed by the generic undescribed-error text.
	 */
	public static String getErrorDesc(int key)
	{
		String r = errorDesc.getProperty(key+"");
		if(r == null)
			r = "错误列表中未描述的加密设备错误";
       return key+":"+r;	   
	}
	
	/**
	* SJY49加密机错误码 
	* @param errcode
	* @return
	*/
	public static String SJY49GetErr(byte errcode)
	{
		String strerr = null;
		
		// Status bytes 15 through 20, above 21, and all negative values land in the default
		// branch.
		switch(errcode)
		{
		case 0:
			strerr = new String("交易成功");
			break;
		case 1:
			strerr = new String("命令格式错误");
			break;
		case 2:
			strerr = new String("交易失败");
			break;
		case 3:
			strerr = new String("卡片类型不支持");
			break;
		case 4:
			strerr = new String("交易类型不支持");
			break;
		case 5:
			strerr = new String("数据损坏");
			break;
		case 6:
			strerr =  new String("数据格式错误");
			break;
		case 7:
			strerr = new String("密钥类型不支持");
			break;
		case 8:
			strerr = new String("密钥长度不支持");
			break;
		case 9:
			strerr = new String("密钥不存在");
			break;
		case 10:
			strerr = new String("密钥损坏");
			break;
		case 11:
			strerr = new String("密钥格式错误");
			break;
		case 12:
			strerr = new String("模长错误");
			break;
		case 13:
			strerr = new String("指数长错误");
			break;
		case 14:
			strerr = new String("LMK不存在");
			break;
		case 21:
			strerr = new String("输入数据无效");
			break;
		
		default:
			strerr=new String("未知错误");
			break;
		}
		// Never returns null, because every path, the default included, assigns a string.
		return strerr;
	}
		
/**
 * 加密机错误码 
 * @param errcode
 * @return
 */
	public static String getErr(byte errcode)
	{
		String strerr=null;
		
		// Table for the general device status byte. The meanings of these codes differ from
		// SJY49GetErr for the same numbers, for example 1 and 2.
		switch(errcode)
		{
		// 0x80 does not fit in a signed byte, so the cast is needed for the case label to compile.
		// It matches the byte value -128, and 0x81 likewise matches -127.
		case (byte)0x80:
			strerr = new String("验证MAC数据长度错");
			break;
		case (byte)0x81:
			strerr = new String("计算MAC数据长度错");
			break;
		case 0:
			strerr = new String("交易成功");
			break;
		case 1:
			strerr = new String("MAC验证失败");
			break;
		case 2:
			strerr = new String("PIN校验位校验失败");
			break;
		case 3:
			strerr = new String("卡片类型不支持");
			break;
		case 4:
		    strerr = new String ("交易类型不支持");
			break;
		case 5:
			strerr = new String ("数据损坏");
			break;
		case 6:
			strerr=new String("数据格式错误");
			break;
		case 7:
			strerr=new String("密钥类型不支持");
			break;
		case 8:
			strerr= new String("ZPK校验错");
			break;
		case 9:
			strerr=new String("ZPK校验错");
			break;
		case 10:
			strerr=new String("ZAK校验错");
			break;
		case 11:
			strerr=new String("ZAK校验错");
			break;
		case 12:
			strerr=new String("用户存储区中无数据");
			break;
		case 13:
			strerr=new String("LMK密钥错");
			break;

		// Status 14 has no case here and falls to the default text.
		case 15:
			strerr=new String("输入数据无效");
			break;
		case 16:
			strerr=new String("ZPK校验错");
			break;
		case 21:
			strerr = new String("输入数据无效");
			break;
		case 32:
			strerr = new String("PINBlock错");
			break;
		case 33:
			strerr = new String("无效的用户存储区索引");
			break;
		
		case 35:
			strerr=new String("无效的PIN格式");
			break;
		case 36:
			strerr=new String("PIN长度无效");
			break;
		// Catches every code not listed above, including all other negative bytes.
		default:
			strerr = new String("未知错误");
			break;
		   
		}
		return strerr;
	}
}
