/*
 * Sends cryptographic commands to an SJY49 hardware security module over pooled socket connections
 * and returns the device's answers. Each public operation follows the same path: it checks its
 * arguments, builds a command object and a matching response object, borrows a connection, sends
 * and then receives, and reads the result from the response. The host, port and hcpf fields are
 * shared state. hcpf stays null until initEngine is called with an address or port different from
 * the stored one, so that call must come before any operation. Every failure reaches the caller as
 * an EMException with code -1.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl;

import com.peldelia.btp.icmp.koalcommon.engine.EMException;
import com.peldelia.btp.icmp.koalcommon.engine.Engine;
import com.peldelia.btp.icmp.koalcommon.engine.InitParams;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.BaseCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.BaseKeyCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.ConverEncryPin_MacCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.ConverEncryPin_MacResp;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.GenRandomKeyCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.GenRandomKeyResp;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.GenZMKToLMKKeyCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.GenZMKToLMKKeyResp;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.GetSymmetricKeyListCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.GetSymmetricKeyListResp;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.HsmConnPoolFactory;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.HsmSockConnection;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.IndexVerifyARQCBuildARPCCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.IndexVerifyARQCBuildARPCResp;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.PBOC2_0MacCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.PBOC2_0MacResp;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.SymmetricKeyEncCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.SymmetricKeyEncResp;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.VerifyMacCmd;
import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49.VerifyMacResp;

import java.util.List;

import org.apache.commons.pool.ObjectPool;

/*SJY49加密机接口*/
public class SJY49Engine  implements Engine{
	/**
	 * Length in bytes of a dispersion factor. The index-based methods also need their second
	 * factor to be DIVFACTOR_LENGTH/4, which is 2 bytes.
	 */
	public final static int  DIVFACTOR_LENGTH  = 8;
	/**
	 * Upper bound in bytes on payload data. It is checked before a connection is borrowed, so
	 * too-long input never reaches the device.
	 */
	public final static int  MAXDATA_LENGTH    = 4000;
	/**
	 * host and port hold the address the current pool was built for. initializeSockConnPool
	 * compares against them to decide whether to rebuild.
	 */
	private String host = "0.0.0.0";
	private int port = 6666;
	/**
	 * Taken from HsmConnPoolFactory.getInstance(), so every engine sharing that singleton sees the
	 * same pool. It is null until the first rebuild.
	 */
	HsmConnPoolFactory hcpf = null;
	
	/**
	 * 获取加密机的类型
	 * @return
	 */
	public int getType(){
		// Returns the SJY49 type constant taken from the Engine interface.
		return EngineType_SJY49;
	}
	
	/**
	 * 初始化加密机引擎
	 * @param params
	 * @throws EMException
	 */
	public void initEngine(InitParams params) throws EMException{
		// All setup is the pool setup. Calling this again with the same IP and port leaves the
		// existing pool untouched.
		initializeSockConnPool(params);
	}
	
	
	
	/**
	 * 初始化连接池
	 * @param params
	 * @throws EMException
	 */
	private synchronized void  initializeSockConnPool(InitParams params) throws EMException{
		if(!host.equals(params.getEMIp()) || this.port != params.getEMPort()){
			this.hcpf = HsmConnPoolFactory.getInstance();
			// Destroy runs before initialize because the factory is a singleton: the old pool must
			// be dropped before a pool for the new address replaces it.
			hcpf.destroy();
			hcpf.initialize(params);
			// The stored address changes only after initialize returns. If initialize throws, the
			// old values remain and the next call compares against them again.
			this.host = params.getEMIp();
			this.port = params.getEMPort();
		}
	}
	
	/**
	 * 从连接池中取连接
	 * @return
	 * @throws EMException
	 */
	private HsmSockConnection getConnection() throws EMException
    {
    	// The pool is looked up on every call rather than cached, because a rebuild can replace
    	// it.
    	ObjectPool pool = this.hcpf.getConnPool();          
        try 
        {
            return (HsmSockConnection)pool.borrowObject();
        }
        catch(Exception e)
        {
            // Fallback path: the stored host and port are passed through initializeSockConnPool
            // and one more borrow is attempted. If that also fails, the caller gets only a generic
            // EMException with code -1, and the underlying cause is lost.
            try 
            {
            	InitParams params = new InitParams();
            	params.setEMIp(host);
            	params.setEMPort(port);
            	this.initializeSockConnPool(params);
            	ObjectPool pool1 = this.hcpf.getConnPool();
                return (HsmSockConnection)pool1.borrowObject();
            }
            catch(Exception e1) {
                throw new EMException("取加密机SOCKET连接池时失败", -1);
            }        
        }                    
    }
	
	/**
	 * 释放连接
	 * @param hsmSockCon
	 */
	private void releaseConnection(HsmSockConnection hsmSockCon)
    {
        // Puts a healthy connection back for reuse. Exceptions from the pool are swallowed so that
        // the release in a finally block cannot replace the operation's own result or exception.
        ObjectPool pool = this.hcpf.getConnPool();   

        try {         
            pool.returnObject(hsmSockCon);   
        }
        catch(Exception e) {           
        }
    }
	
	/**
	 * 销毁连接
	 * @param hsmSockCon
	 */
	private void invalidateConnection(HsmSockConnection hsmSockCon)
    {
        // Removes a connection from the pool so a broken socket is not lent out again. Failures
        // are ignored for the same reason as in releaseConnection.
        ObjectPool pool = this.hcpf.getConnPool();   

        try {                      
            pool.invalidateObject(hsmSockCon);               
        }
        catch(Exception e) {           
        }
    }
	
	/**
	 * 数据加密操作
	 * @param flag 解密算法标识 0：单DES 1:三DES
	 * @param initFun 初始化方法 0：初始化 1：明文数据分组 2：加密数据分组
	 * @param key 密钥 需要明文lMK加密时，此项为null
	 * @param divdata 分散因子 需要明文lMK加密时，此项为null
	 * @param data 要加密的数据
	 * @return 加数据算法标识+密文数据
	 * @throws EMException
	 */
	public byte[] symmetricKeyEnc(byte flag, 
			  byte initFun, 
			  byte[] key,
			  byte[] divdata,
			  byte[] data) throws EMException {
		byte[] kp = null;
		boolean invalidflag = false;
		// flag and initFun are range-checked before any device work. For example, flag 2 or
		// initFun 3 is rejected without borrowing a connection.
		if(flag < 0 || flag > 1){
			throw new EMException("数据加解密失败. 原因:加密算法标识错误",-1);
		}
		
		if(initFun < 0 || initFun > 2){
			throw new EMException("数据加解密失败. 原因:初始化方法错误",-1);
		}
		
		// The dispersion factor is optional: null or empty skips the check, and otherwise it must
		// be exactly 8 bytes. A 16-byte factor is rejected.
		if(divdata != null && divdata.length > 0){
			if(divdata.length != DIVFACTOR_LENGTH)
				throw new EMException("数据加解密运算失败. 原因:分散因子长度不正确",-1);
		}
		
		if(data == null){
			throw new EMException("数据加解密失败. 原因:数据为空",-1);
		}
		
		// Data of exactly 4000 bytes is accepted, and 4001 bytes is rejected.
		if(data.length > MAXDATA_LENGTH){
			throw new EMException("数据加解密失败. 原因:数据长度超限",-1);
		}
		
		BaseCmd cmd = new SymmetricKeyEncCmd(flag, initFun, key, divdata, data);
		if(cmd == null){
			throw new EMException("数据加解密失败. 原因:SymmetricKeyEncCmd对象生成失败",-1);
		}
        
		SymmetricKeyEncResp resp = new SymmetricKeyEncResp();
		if(resp == null){
			 throw new EMException("数据加解密失败. 原因:SymmetricKeyEncResp对象生成失败",-1);
		}
		
		// Declared outside the try so the finally block can see it. If getConnection throws, conn
		// stays null and nothing is released.
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回加解密后密文数据
	        kp = resp.getSymmetricKeyEnc();
		}catch(EMException ee){
			// COMM_ERR (-100) means the socket itself failed, so the connection is removed from
			// the pool, and the flag stops the finally block from also returning it. Any other
			// failure sends the connection back for reuse.
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			// Rewrapping gives the caller code -1 even when the cause was COMM_ERR. Callers can
			// tell failure kinds apart only by the message text.
			throw new EMException("数据加解密失败. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			// Any other exception, such as a runtime error while reading the response, leaves
			// invalidflag false, so the connection goes back to the pool in finally.
			throw new EMException("数据加解密失败. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return kp;
	}
	
	/**
	 * 明文通过LMK加密操作
	 * @param data 要加密的数据
	 * @return 加密后的密文数据
	 * @throws EMException
	 */
	public byte[] symmetricKeyEnc(byte[] data) throws EMException {
		byte[] kp = null;
		boolean invalidflag = false;
		
		if(data == null){
			throw new EMException("明文LMK加密失败. 原因:明文为空",-1);
		}
		
		if(data.length > MAXDATA_LENGTH){
			throw new EMException("明文LMK加密失败. 原因:明文长度超限",-1);
		}
		
		BaseCmd cmd = new SymmetricKeyEncCmd(data);
		if(cmd == null){
			throw new EMException("明文LMK加密失败. 原因:SymmetricKeyEncCmd对象生成失败",-1);
		}
        
		SymmetricKeyEncResp resp = new SymmetricKeyEncResp();
		if(resp == null){
			 throw new EMException("明文LMK加密失败. 原因:SymmetricKeyEncResp对象生成失败",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回加解密后密文数据
	        kp = resp.getSymmetricKeyEnc();
		}catch(EMException ee){
			// Same COMM_ERR handling as in the full overload: only a socket failure discards the
			// connection.
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			throw new EMException("明文LMK加密失败. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			throw new EMException("明文LMK加密失败. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return kp;
	}
	
	/**
	 * Verifies an ARQC/TC/AAC cryptogram and returns the ARPC read from the response. The key is
	 * addressed by type, index and number rather than passed in clear.
	 */
	public byte[] indexVerifyARQCBuildARPC(
			byte cardIdentifier,//发卡方识别码
			byte dealMode,//处理模式
			byte[] divdata1,//发卡方根密钥分散因子
			byte[] divdata2,//应用主账号分散因子
			byte[] arqc_tc_acc,//获取的ARQC/TC/AAC密文
			byte encryptMode,// 加密方式支持AES算法和3DES算法
			byte keyType,//密钥类型
			byte keyindex,// 密钥索引号
			byte keyid,//密钥编号
			byte[] data,//预算数据
			byte[] authorizationCode)//授权码
			throws EMException
	{		
		boolean invalidflag = false;
		byte[] arpc = null;
		if(divdata1 == null||divdata2 == null)
		{
			throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:缺少分散因子",-1);
		}
		
		// divdata1 must be 8 bytes and divdata2 must be 2 bytes. For example, an 8-byte divdata2
		// is rejected.
		if(divdata1.length != DIVFACTOR_LENGTH||divdata2.length != DIVFACTOR_LENGTH/4)
		{
			throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:分散因子长度不正确",-1);
		}
		
		if(arqc_tc_acc == null)
		{
			throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:ARQC\\TC\\AAC不能为空",-1);
		}
		
		// Which optional inputs are required depends on dealMode. Modes 1 and 2 need data, and
		// modes 2 and 3 need authorizationCode. Mode 2 therefore needs both, while a mode such as
		// 0 needs neither and may pass nulls through to the command.
		if(dealMode == 2||dealMode == 1)
		{
			if(data == null)
			{
				throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:预算数据不能为空",-1);
			}
			
			if(data.length > MAXDATA_LENGTH)
			{
				throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:预算数据长度超限",-1);
			}
		}
		
		if(dealMode == 2||dealMode == 3)
		{
			if(authorizationCode == null)
			{
				throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:授权码不能为空",-1);
			}
		}
        
		BaseCmd cmd = new IndexVerifyARQCBuildARPCCmd(cardIdentifier,//发卡方识别码
				                                dealMode,//处理模式
				                                divdata1,//发卡方主密钥分散因子
				                                divdata2,//应用主账号分散因子
				                                arqc_tc_acc,//获取的ARQC/TC/AAC密文
				                                encryptMode,// 加密方式支持AES算法和3DES算法
				                                keyType,//密钥类型
				                                keyindex,// 密钥索引号
					                            keyid,
				                                data,
					                            authorizationCode);
		if(cmd == null){
			throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:IndexVerifyARQCBuildARPCCmd对象生成失败",-1);
		}
        
		IndexVerifyARQCBuildARPCResp resp = new IndexVerifyARQCBuildARPCResp();
		if(resp == null){
			 throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因:IndexVerifyARQCBuildARPCResp对象生成失败",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回ARPC
	        arpc = resp.getARPC();
		}catch(EMException ee){
			// A socket-level failure discards the connection. Device-reported errors keep it in
			// the pool.
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			throw new EMException("验证ARQC，产生ARPC（索引版）运算失败. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return arpc;
	}
	
	/**
	 * MAC computation with an indexed key. mainKey, both divdata arrays and data are all
	 * required. An empty data array still passes.
	 */
	public byte[] PBOC2_0Mac(
			byte[] mainKey,//密钥
			byte[] divdata1,//PIN分散因子
			byte[] divdata2,//应用主账号分散因子
			byte encMode, // 密码块加密方式
			byte keyType, //密钥类型
			byte keyindex,// 密钥索引
			byte keyid,// 密钥编号
			byte[] data)//MAC加密数据
			throws EMException
	{		
		boolean invalidflag = false;
		byte[] mac = null;
		// mainKey must be non-null even though the key is also addressed by type, index and
		// number. Both values are passed to PBOC2_0MacCmd.
		if(mainKey == null)
		{
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因:密钥不能为空",-1);
		}
		
		if(divdata1 == null||divdata2 == null)
		{
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因:缺少分散因子",-1);
		}
		
		// Same dispersion rule as the ARQC method: 8 bytes for divdata1 and 2 bytes for divdata2.
		if(divdata1.length != DIVFACTOR_LENGTH||divdata2.length != DIVFACTOR_LENGTH/4)
		{
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因:分散因子长度不正确",-1);
		}
		
		
		if(data == null)
		{
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因:预算数据不能为空",-1);
		}
			
		if(data.length > MAXDATA_LENGTH)
		{
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因:预算数据长度超限",-1);
		}
		
        
		BaseCmd cmd = new PBOC2_0MacCmd(mainKey,                                   
                                                   divdata1,                                    
				                                    divdata2,                                  
				                                    encMode,
				                                    keyType,
				                                    keyindex,
							                        keyid,
				                                    data);
		if(cmd == null){
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因:PBOC2_0MacCmd对象生成失败",-1);
		}
        
		PBOC2_0MacResp resp = new PBOC2_0MacResp();
		if(resp == null){
			 throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因:PBOC2_0MacResp对象生成失败",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回MAC
	        mac = resp.getMac();
		}catch(EMException ee){
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
        	// Only non-EMException failures print a stack trace. In either case the caller
        	// receives a rewrapped EMException.
        	e.printStackTrace();
			throw new EMException("PBOC2.0 MAC（索引版）运算失败. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return mac;
	}
	
	/**
	 * Reads the symmetric keys stored at a device index. Only type is checked, and it must be 0, 1
	 * or 2. index is passed as given, and the raw List comes straight from the response.
	 */
	public List getSymmKeyByIndex(int index, int type) throws EMException {
		boolean invalidflag = false;
		List keyList = null;
		
		if(type < 0 || type > 2){
			throw new EMException("根据索引获取对称密钥失败. 原因:密钥类型错误",-1);
		}
        
		BaseCmd cmd = new GetSymmetricKeyListCmd(index, type);
		if(cmd == null){
			throw new EMException("根据索引获取对称密钥失败. 原因:GetSymmetricKeyListCmd对象生成失败",-1);
		}
        
		GetSymmetricKeyListResp resp = new GetSymmetricKeyListResp();
		if(resp == null){
			 throw new EMException("根据索引获取对称密钥失败. 原因:GetSymmetricKeyListResp对象生成失败",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回密钥列表
	        keyList = resp.getSymmetricKeyList();
		}catch(EMException ee){
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			throw new EMException("根据索引获取对称密钥失败. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			throw new EMException("根据索引获取对称密钥失败. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return keyList;
	}
	
	
	/**
	 * Re-encrypts a PIN block from one key and format to another, optionally verifying and/or
	 * generating a MAC in the same command. The return value is whatever list
	 * ConverEncryPin_MacResp parses, and its layout depends on macNote.
	 */
	public List<byte[]> ConverEncryPin_Mac(
			byte pinFlag,// PIN密码块操作标识
			byte pinType1,// 原转加密PIN密码块的PIN格式结构编码
			byte pinType2,// 新转加密PIN密码块的PIN格式结构编码
			byte[] zpk1,//原PIN密码块加密密钥在加密机中的索引号
			byte[] block,//原转加密PIN密码块
			byte[] pinAcctNo,//原异或PINBLOCK所用帐号
			byte[] pad,//原补位码
			byte[] terNo,//原终端号
			byte digit,//新PIN有效字符数--默认为6
			byte[] offSet,//PIN偏移量
			byte[] zpk2,//新PIN密码块加密密钥在加密机中的索引号
			byte[] macNote,//MAC校验注意--验证MAC，生成MAC，同存在
			byte[] zak1,//验证MAC密钥在加密机中的索引号
			byte[] mac,//校验MAC--验证MAC密钥存在
			byte[] length1,//MAC计算数据字节长度--验证MAC密钥存在
			byte[] data1,//MAC计算数据--验证MAC密钥存在
			byte flag1,//格式字符标识--验证MAC密钥存在
			byte delimit,//分隔字符-默认为0x23--生成MAC密钥存在
			byte[] zak2,//计算MAC密钥在加密机中的索引号
			byte[] length2,//MAC计算数据字节长度--生成MAC密钥存在
			byte[] data2,//MAC计算数据--生成MAC密钥存在
			byte flag2//格式字符标识--生成MAC密钥存在
			)throws EMException
	{   
		boolean invalidflag = false;
		List<byte[]> data = null;
		
		// block and zpk2 are always required. zpk1 is required only when pinFlag is 1.
		if(block == null)
		{
			throw new EMException("转换前的PINBlock不能为空",-1);
		}
		
		if(zpk2 == null)
		{
			throw new EMException("转换前的PINBlock不能为空",-1);
		}
		
		if(pinFlag == 1&&zpk1 == null)
		{
			throw new EMException("密钥不能为空",-1);
		}
		
		// The PIN formats are compared as the ASCII digits '0' (0x30), '3' (0x33) and '5' (0x35).
		// A field is required if either format uses it. For example, pinType1 0x30 with pinType2
		// 0x35 requires pinAcctNo and terNo but not offSet.
		if(pinType1 == 0x30||pinType2 == 0x30)
		{
			if(pinAcctNo == null)
				throw new EMException("异或PINBLOCK所用帐号不能为空",-1);
		}
		
		if(pinType1 == 0x33||pinType2 == 0x33)
		{
			if(pad == null)
				throw new EMException("补位码不能为空",-1);
		}
		
		if(pinType1 == 0x35||pinType2 == 0x35)
		{
			if(terNo == null)
				throw new EMException("终端号不能为空",-1);
		}
		
		// offSet is required only when both formats are 0x35, unlike the either-side rules above.
		if(pinType1 == 0x35&&pinType2 == 0x35)
		{
			if(offSet == null)
				throw new EMException("PIN偏移量不能为空",-1);
		}
		
		// macNote is decoded with the platform default charset and read as two characters. "10"
		// checks the verify-MAC fields, "01" checks the generate-MAC fields, "11" checks both, and
		// any other value such as "00" checks neither.
		if("10".equals(new String(macNote))||"11".equals(new String(macNote)))
		{
			if(zak1 == null)
				throw new EMException("验证MAC的ZAK不能为空",-1);
			
			if(mac == null)
				throw new EMException("校验MAC不能为空",-1);
			
			if(length1 == null)
				throw new EMException("验证MAC的MAC计算数据字节长度不能为空",-1);
			
			if(data1 == null)
				throw new EMException("验证MAC的MAC计算数据不能为空",-1);
		}
		
		if("01".equals(new String(macNote))||"11".equals(new String(macNote)))
		{
			if(zak2 == null)
				throw new EMException("计算MAC的ZAK不能为空",-1);
			
			if(length2 == null)
				throw new EMException("计算MAC的MAC计算数据字节长度不能为空",-1);
			
			if(data2 == null)
				throw new EMException("计算MAC的MAC计算数据不能为空",-1);
		}
        
		
		BaseKeyCmd cmd = new ConverEncryPin_MacCmd(pinFlag,pinType1,pinType2,
                zpk1,block,pinAcctNo,pad,
                terNo,digit,offSet,
                zpk2,macNote,zak1,
                mac,length1,data1,
                flag1,delimit,zak2,
                length2,data2,flag2);
		if(cmd == null){
			throw new EMException("转加密验证MAC生成MAC. 原因:ConverEncryPin_MacCmd对象生成失败",-1);
		}
        
		// The response object receives macNote so that its parser knows which MAC results to
		// expect in the answer.
		ConverEncryPin_MacResp resp = new ConverEncryPin_MacResp(macNote);
		if(resp == null){
			 throw new EMException("转加密验证MAC生成MAC. 原因:ConverEncryPin_MacResp对象生成失败",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回应答数据列表
	        data = resp.getDataList();
		}catch(EMException ee){
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			throw new EMException("转加密验证MAC生成MAC. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			throw new EMException("转加密验证MAC生成MAC. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return data;
	}
	
	
	/**
	 * Generates a random key under the given parameters. No argument is checked here, so all
	 * values go to the command unvalidated and any rejection comes from the device.
	 */
	public List<byte[]> genRandomKey(
			byte des, // 密钥类型
			byte flag, //标准校验子标识
			byte[] zmk, //由ZMK加密的密钥 
			byte split, //ZMK密钥分量个数
			byte zmk_p, //ZMK奇偶校验标识
			byte lmk_p, //LMK奇偶校验标识
			byte type //LMK加密密钥类型
			)throws EMException
	{   
		boolean invalidflag = false;
		List<byte[]> data = null;
		
        
		BaseKeyCmd cmd = new GenRandomKeyCmd(des, 
                flag,zmk, 
                split,zmk_p, 
                lmk_p,type);
		if(cmd == null){
			throw new EMException("生成随机密钥和密码校验值. 原因:GenRandomKeyCmd对象生成失败",-1);
		}
        
		// The response is built with the same flag as the command, so the parsing of the returned
		// key list depends on it.
		GenRandomKeyResp resp = new GenRandomKeyResp(flag);
		if(resp == null){
			 throw new EMException("生成随机密钥和密码校验值. 原因:GenRandomKeyResp对象生成失败",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回密钥列表
	        data = resp.getKeyList();
		}catch(EMException ee){
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			// Errors from this method are reported with the same message prefix that
			// ConverEncryPin_Mac uses.
			throw new EMException("转加密验证MAC生成MAC. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			throw new EMException("转加密验证MAC生成MAC. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return data;
	}
	/**
	 * Re-encrypts zpk and zak from the given zmk to the LMK and returns the parsed key list. There
	 * are no local argument checks.
	 */
	public List<byte[]> GenZMKToLMKKey(
			byte[] zmk,//zmk密钥
			byte[] zpk,//由ZMK加密的zpk
			byte[] zak//由ZMK加密的zak
	)throws EMException
	{   
		boolean invalidflag = false;
		List<byte[]> data = null;
        
		// zmk, zpk and zak go to the command in that order. Which fields the returned list holds
		// depends on GenZMKToLMKKeyResp.
		BaseKeyCmd cmd = new GenZMKToLMKKeyCmd(zmk,zpk,zak);
		if(cmd == null){
			throw new EMException("zmk-lmk转加密zpk,zak. 原因:GenZMKToLMKKeyCmd",-1);
		}
        
		GenZMKToLMKKeyResp resp = new GenZMKToLMKKeyResp();
		if(resp == null){
			 throw new EMException("zmk-lmk转加密zpk,zak. 原因:GenZMKToLMKKeyResp",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回密钥列表
	        data = resp.getKeyList();
		}catch(EMException ee){
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			throw new EMException("zmk-lmk转加密zpk,zak. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			throw new EMException("zmk-lmk转加密zpk,zak. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return data;
	}
	
	/**
	 * Verifies and/or generates a MAC. All arguments pass unchecked to VerifyMacCmd, and the
	 * response is built with macNote so it can parse the matching result.
	 */
	public byte[] VerifyMac(
			byte[] macNote,
			byte[] keyType,
			byte macFlag,//MAC密钥长度
			byte[] zak1,//校验MAC密钥在加密机中的索引号
			byte[] mac,//校验MAC--验证MAC密钥存在
			byte[] length1,//MAC计算数据字节长度--验证MAC密钥存在
			byte[] data1,//MAC计算数据--验证MAC密钥存在
			byte flag1,//格式字符标识--验证MAC密钥存在
			byte delimit,//分隔字符-默认为0x23--生成MAC密钥存在
			byte[] zak2,//计算MAC密钥在加密机中的索引号
			byte[] length2,//MAC计算数据字节长度--生成MAC密钥存在
			byte[] data2,//MAC计算数据--生成MAC密钥存在
			byte flag2//格式字符标识--生成MAC密钥存在
			)throws EMException
	{   
		boolean invalidflag = false;
		byte[] data = null;
        
		BaseKeyCmd cmd = new VerifyMacCmd(macNote,keyType,
				macFlag,zak1,
				mac,length1,
				data1,flag1,
				delimit,zak2,
				length2,data2,
				flag2);
		if(cmd == null){
			throw new EMException("验证MAC产生MAC. 原因:VerifyMacCmd",-1);
		}
        
		VerifyMacResp resp = new VerifyMacResp(macNote);
		if(resp == null){
			 throw new EMException("验证MAC产生MAC. 原因:VerifyMacResp",-1);
		}
		
		HsmSockConnection conn = null;
		try{
			conn = getConnection();
			//发送cmd报文
			conn.send(cmd);
	        conn.recv(resp);
	        //返回MAC
	        data = resp.getMac();
		}catch(EMException ee){
			// Only COMM_ERR discards the connection. For any other failure, invalidflag stays
			// false and finally returns the connection to the pool.
			if(ee.getErrorCode() == HsmSockConnection.COMM_ERR){
				invalidateConnection(conn);
				invalidflag = true;
			}
			throw new EMException("验证MAC产生MAC. 原因: " + ee.getMessage(),-1);
        } catch (Exception e){
			throw new EMException("验证MAC产生MAC. 原因: " + e.getMessage(),-1);
		}finally{
			if(invalidflag != true && conn != null)
				releaseConnection(conn);
		}
		return data;
	}
	
}
