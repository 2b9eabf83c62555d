package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * 实现SQ命令实体Bean类.
 * 加密机命令帧格式.
 * <pre>
 *    名称                       长度(byte)
 * ---------------------------------------
 * 报文头                        8
 * 命令代码                      2 [SQ]
 * PIN类型标识                   1
 * 源PIN块格式                   1
 * 目的PIN块格式                 1
 * 源工作密钥长度标识            1[X,Y] (PIN类型标识为1时)
 * 源工作密钥                    K
 * PIN块                         可变
 * 有效帐号                      可变
 * 填充                          可变
 * 终端号                        可变
 * 有效数字个数                  1
 * 偏移量                        可变
 * 目的工作密钥长度标识          1[X,Y]
 * 目的工作密钥                  K
 * 计算MAC类型                   2 [01,10,11]
 * 源MAC密钥长度标识             1[X,Y]
 * 源MAC密钥                     K
 * 待验证MAC                     可变
 * 源MAC数据长度                 可变
 * 源MAC数据                     可变
 * 源掩码标识                    1
 * 分隔符                        1
 * 目的MAC密钥长度标识           1[X,Y]
 * 目的MAC密钥                   K
 * 目的MAC数据长度               可变
 * 目的MAC数据                   可变
 * 目的掩码标识                  1
 * </pre>
 */
public class ConverEncryPin_MacCmd extends BaseKeyCmd {

	/** 命令代码: SQ. */
	public final static byte[] CMDCODE = {'S', 'Q'};
	
	/** PIN类型标识.(1) */
	private byte pinFlag;
	/** 源PIN块格式.(1) */
	private byte pinType1;
	/** 目的PIN块格式.(1) */
	private byte pinType2;
	/** 源工作密钥. */
	private byte[] zpk1;
	/** PIN块. */
	private byte[] block;
	/** 有效帐号. */
	private byte[] pinAcctNo;	
	/** 填充. */
	private byte[] pad;	
	/** 终端号. */
	private byte[] terNo;	
	/** 有效数字个数 (1) */
	private byte digit;
	/** 偏移量. */
	private byte[] offSet;
	/** 目的工作密钥  */
	private byte[] zpk2;
	/** 计算MAC类型 10-验证源端MAC, 01-生成目的端MAC, 11-验证源端MAC并生成目的端MAC. */
	private byte[] macNote;
	/** 源MAC密钥  */
	private byte[] zak1;
	/** 待验证的MAC.  */
	private byte[] mac;	
	/** 源MAC数据长度. */	
	private byte[] length1;	
	/** 源MAC数据. */
	private byte[] data1;	
	/** 源掩码标识(1). */
	private byte flag1;	
	/** 分隔符(1). */
	private byte delimit;	
	/** 目的MAC密钥  */
	private byte[] zak2;	
	/** 目的MAC数据长度.  */
	private byte[] length2;
	/** 目的MAC数据.  */
	private byte[] data2;
	/** 目的掩码标识(1).  */
	private byte flag2;
	/**
	 * 构造加密机命令实体Bean对象.
	 * @param pinFlag     PIN类型标识.
	 * @param pinType1    源PIN块格式.
	 * @param pinType2    目的PIN块格式.
	 * @param zpk1        源工作密钥.
	 * @param block       PIN块.
	 * @param pinAcctNo   有效帐号.
	 * @param pad         填充.
	 * @param terNo       终端号.
	 * @param digit       有效数字个数.
	 * @param offSet      偏移量.
	 * @param zpk2		  目的工作密钥.
	 * @param macNote     计算MAC类型 10-验证源端MAC, 01-生成目的端MAC, 11-验证源端MAC并生成目的端MAC.
	 * @param zak1        源MAC密钥.
	 * @param mac         待验证的MAC.
	 * @param length1     源MAC数据长度.
	 * @param data1       源MAC数据.
	 * @param flag1       源掩码标识.
	 * @param delimit     分隔符.
	 * @param zak2        目的MAC密钥.
	 * @param length2     目的MAC数据长度.
	 * @param data2       目的MAC数据.
	 * @param flag2       目的掩码标识.
	 */
	public ConverEncryPin_MacCmd(byte pinFlag,byte pinType1,byte pinType2,byte[] zpk1,byte[] block,
			byte[] pinAcctNo,byte[] pad,byte[] terNo,byte digit,byte[] offSet, byte[] zpk2,byte[] macNote,
			byte[] zak1, byte[] mac,byte[] length1, byte[] data1,	byte flag1,byte delimit,byte[] zak2,byte[] length2, byte[] data2,byte flag2) {
		
		// Arrays are kept as given and read only in encodeData. A field may be null only when
		// every branch that reads it is skipped.
		this.pinFlag = pinFlag;
		this.pinType1 = pinType1;
		this.pinType2 = pinType2;
		this.zpk1 = zpk1;
		this.block = block;
		this.pinAcctNo = pinAcctNo;		
		this.pad = pad;
		this.terNo = terNo;
		this.digit = digit;
		this.offSet = offSet;
		this.zpk2 = zpk2;
		this.macNote = macNote;
		this.zak1 = zak1;
		this.mac = mac;
		this.length1 = length1;
		this.data1 = data1;
		this.flag1 =flag1;
		this.delimit = delimit;
		this.zak2 = zak2;
		this.length2 = length2;
		this.data2 = data2;
		this.flag2 = flag2;
	}

	@Override
	protected byte[] encodeData() {
	    // The body is built in a buffer of MAX_CMD_DATA_SIZE (4096) bytes.
	    ByteVector cmdData = new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
	    
	    cmdData.put(pinFlag);	    
	    cmdData.put(pinType1);
	    cmdData.put(pinType2);
	    // The source key and PIN block are sent only when pinFlag is the character '1'; otherwise
	    // zpk1 and block are never read.
	    if(pinFlag == '1'){//HEX字符"1"
	        	// The tag follows length / 16: lengths 32-47 give 'X', 48-63 give 'Y', and any
	        	// other length sends no tag.
	        	if(zpk1.length / 16 == 2){
	        		cmdData.put((byte)'X');
	        	}else if(zpk1.length / 16 == 3) {
	        		cmdData.put((byte)'Y');
	        	}
	        	cmdData.put(zpk1);
	        	cmdData.put(block);	              	      
	    }
	    // The account, pad and terminal fields are checked independently, so more than one can be
	    // sent, always in this order.
	    if( pinType1 =='0' || pinType2 == '0' )  {
			cmdData.put(pinAcctNo); 
	    }
	    
	    if( pinType1 =='3' || pinType2 == '3' )  {
			cmdData.put(pad); 
	    }
	    
	    if( pinType1 =='5' || pinType2 == '5' )  {
			cmdData.put(terNo); 
	    }
	    
	    // The digit count and offset are sent only when converting from format '5' to a different
	    // format.
	    if( pinType1 =='5' && pinType2 != '5' )  {
			cmdData.put(digit);
			cmdData.put(offSet);
	    }
	    
	    // zpk2 is always sent, so it must never be null. The tag rule is the same as for zpk1.
	    if(zpk2.length / 16 == 2){
			  	cmdData.put((byte)'X');
		} else if(zpk2.length / 16 == 3) {
				cmdData.put((byte)'Y');
			}				
    	cmdData.put(zpk2);
    	
    	// macNote is compared as text, so it must be two characters such as "10". Any other value
    	// sends no MAC fields at all.
    	cmdData.put(macNote);
    	
	    // "10" and "11" both verify the source MAC, so zak1, mac, length1 and data1 must be set
	    // for them.
	    if( "10".equals(new String(macNote)) || "11".equals(new String(macNote)) )  {
			if(zak1.length / 16 == 2){
	    		cmdData.put((byte)'X');
	    	}else if(zak1.length / 16 == 3) {
	    		cmdData.put((byte)'Y');
	    	}
	    	cmdData.put(zak1);	    	
			cmdData.put(mac);
			cmdData.put(length1);
			cmdData.put(data1);
			// The source mask flag is left out only when zak1's length is 16-31.
			if( zak1.length / 16 != 1 )  {
				cmdData.put(flag1);
			}		
		}
	    // The delimiter separates the source and destination MAC parts, so only "11" sends it.
	    if( "11".equals(new String(macNote)) )  {
			cmdData.put(delimit);
		}
	    // "01" and "11" generate the destination MAC, so zak2, length2 and data2 must be set for
	    // them.
	    if( "01".equals(new String(macNote)) || "11".equals(new String(macNote)) )  {
			if(zak2.length / 16 == 2){
	    		cmdData.put((byte)'X');
	    	}else if(zak2.length / 16 == 3) {
	    		cmdData.put((byte)'Y');
	    	}
			cmdData.put(zak2);
			cmdData.put(length2);
			cmdData.put(data2);		
		}
	    // The destination mask flag closes the destination part, so only "01" and "11" send it,
	    // and it is left out when zak2's length is 16-31.
	    if( ("01".equals(new String(macNote)) || "11".equals(new String(macNote))) && zak2.length / 16 != 1 )  {
			cmdData.put(flag2);
		}
		return cmdData.array();
	}

	@Override
	public byte[] getCmdCode() {
		return CMDCODE;
	}

	@Override
	public String getFunction() {
		return "转加密验证MAC，密钥";
	}
}
