/*
 * Mutable description of one device connection: type, address, port, credentials, slot and store
 * path. EngineFactory.initEngine fills it from strings, and getEngine switches on EMType to choose
 * the implementation. EMEnginePool copies type, address and port into each EMEngineInfo, and
 * getSpeEngine looks engines up by those same three values.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

/**
 * 设备参数类：由设备参数描述参数属性
 */
public class InitParams {
	/**
	 * Defaults to type 8. EngineFactory.initEngine sets the type only when the string equals
	 * "SJY49" ignoring case, so any other string keeps this default and still builds an SJY49
	 * engine.
	 */
	int EMType = Engine.EngineType_SJY49; 
	String EMIp 		= "192.168.101.5";
    int EMPort 			= 6666; 
    String EMUser 		= "demo_user"; 
    String EMPasswd 	= "PASSWORD_PLACEHOLDER"; 
	
    String EMSlot 		= "0";  
    /**
     * Null unless set, because nothing in these classes assigns a default.
     */
    String storePath	= null;
    
    public String getEMIp() {
		return EMIp;
	}
	public void setEMIp(String ip) {
		EMIp = ip;
	}
	public String getEMPasswd() {
		return EMPasswd;
	}
	public void setEMPasswd(String passwd) {
		EMPasswd = passwd;
	}
	public int getEMPort() {
		return EMPort;
	}
	public void setEMPort(int port) {
		EMPort = port;
	}

	public String getEMSlot() {
		return EMSlot;
	}
	public void setEMSlot(String slot) {
		EMSlot = slot;
	}

	public String getEMUser() {
		return EMUser;
	}

	public void setEMUser(String user) {
		EMUser = user;
	}

	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}

	public int getEMType() {
		return EMType;
	}

	public void setEMType(int type) {
		EMType = type;
	}
}
