/*
 * Holds one pooled engine with its device type, address, port and a use flag. EMEnginePool creates
 * it only for engines whose probe encryption succeeds. getFreeEngine sets the flag to USED.
 * releaseAvailEngine sets it back to UNUSED, and it finds the entry by matching type, address and
 * port rather than by object identity.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

/**
 * 加密机引擎资源信息
 */
public class EMEngineInfo {
	
	/** 没有引用加密机引擎 **/
	public static final int UNUSED = 0;
	/** 已经被引用 **/
	public static final int USED = 1;
	
	
	/**
	 * Holds only UNUSED or USED, and this class does no locking of its own. Reads and writes stay
	 * consistent only through the pool's synchronized methods.
	 */
	private int iUseFlag = UNUSED;
	private int EMType = 0;
	private String EMIp = "0.0.0.0";
	private int EMPort = 0;
	private Engine engine = null;
	
	/**
	 * Every new entry starts as UNUSED, so the pool can hand it out right away.
	 */
	public EMEngineInfo(int emtype, String emip, int emport, Engine eng){
		iUseFlag = UNUSED;
		EMType = emtype;
		EMIp = emip;
		EMPort = emport;
		engine = eng;
	}
	
	public int getUseFlag(){
		return iUseFlag;
	}	
	public void setUseFlag(int iFlag){
		iUseFlag = iFlag;
	}
	
	public int getEMType(){
		return EMType;
	}	
	public void setEMType(int iEMType){
		EMType = iEMType;
	}
	
	public String getEMIp(){
		return EMIp;
	}	
	public void setEMIp(String sEMIp){
		EMIp = sEMIp;
	}
	
	public int getEMPort(){
		return EMPort;
	}	
	public void setEMIp(int iEMPort){
		EMPort = iEMPort;
	}	
	
	public Engine getEMEngine(){
		return engine;
	}	
	public void setEMEngine(Engine eng){
		engine = eng;
	}		
}
