package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.util.ByteVector;

import java.nio.ByteBuffer;

/**
 * 验证MAC并生成MAC
 */
public class VerifyMacCmd extends BaseKeyCmd {

	public static final byte[] CMDCODE={(byte)'S',(byte)'C'};
	//MAC验证 、生成标记
	private byte[] macNote;
	//密匙类型
	private byte[] keyType;
	//模式标志
	private byte macFlag;
	//MAC验证密钥
	private byte[] zak1;
	//MAC值
	private byte[] mac;
	//长度1
	private byte[] length1;
	//数据1
	private byte[] data1;
	//标识1
	private byte flag1;
	//分隔符
	private byte delimit;
	//MAC生成密钥
	private byte[] zak2;
	//长度2
	private byte[] length2;
	//数据2
	private byte[] data2;
	//标识2
	private byte flag2;
	
	/**
	 * @param macNote   MAC验证 、生成标记
	 * @param keyType	密匙类型
	 * @param macFlag	模式标志
	 * @param zak1		MAC验证密钥
	 * @param mac		MAC值
	 * @param length1	长度1
	 * @param data1		数据1
	 * @param flag1		标识1
	 * @param delimit	分隔符
	 * @param zak2		MAC生成密钥
	 * @param length2	长度2
	 * @param data2		数据2
	 * @param flag2		标识2
	 */	
	public VerifyMacCmd(byte[] macNote,byte[] keyType,byte macFlag,byte[] zak1,byte[] mac,
			byte[] length1,byte[] data1,byte flag1,byte delimit,byte[] zak2,byte[] length2,byte[] data2,byte flag2){
		
		this.macNote=macNote;
		this.keyType=keyType;
		this.macFlag=macFlag;
		this.zak1=zak1;
		this.mac=mac;
		this.length1=length1;
		this.data1=data1;
		this.flag1=flag1;
		this.delimit=delimit;
		this.zak2=zak2;
		this.length2=length2;
		this.data2=data2;
		this.flag2=flag2;
	}

	@Override
	protected byte[] encodeData(){
		ByteVector cmdData=new ByteVector(ByteBuffer.allocate(MAX_CMD_DATA_SIZE));
		// macNote "10" sends only the verify part with zak1, "01" only the generate part with
		// zak2, and "11" both plus macFlag and delimit; other values send just macNote and
		// keyType.
		cmdData.put(this.macNote);
		cmdData.put(this.keyType);
		if("11".equals(new String(this.macNote)))
			cmdData.put(this.macFlag);
		//判断zak1长度，选择密钥类型
		if("10".equals(new String(this.macNote))||"11".equals(new String(this.macNote))){

			// Key length in 16-character units picks the prefix: 32 gives 'X', 48 gives 'Y', 16
			// gives none and flag1 is left out. Integer division makes 32 to 47 count as 2.
			if(zak1.length/16==2)
				cmdData.put((byte)'X');
			else if(zak1.length/16==3)
				cmdData.put((byte)'Y');

			cmdData.put(this.zak1);
			cmdData.put(this.mac);
			cmdData.put(this.length1);
			cmdData.put(this.data1);
			if(zak1.length/16!=1)
				cmdData.put(this.flag1);
		}
		if("11".equals(new String(this.macNote)))
			cmdData.put(this.delimit);		
		
		if("01".equals(new String(this.macNote))||"11".equals(new String(this.macNote))){
			// Same rule for zak2 and flag2; zak2 must be non-null when macNote is "01" or "11".
			if(zak2.length/16==2)
				cmdData.put((byte)'X');
			else if(zak2.length/16==3)
				cmdData.put((byte)'Y');

			cmdData.put(this.zak2);
			cmdData.put(this.length2);
			cmdData.put(this.data2);
		}
		if(("01".equals(new String(this.macNote))||"11".equals(new String(this.macNote)))&&zak2.length/16!=1)
			cmdData.put(this.flag2);
		return cmdData.array();
	}

	@Override
	public byte[] getCmdCode() {
		return CMDCODE;
	}

	@Override
	public String getFunction() {
		return "验证MAC产生MAC";
	}

}
