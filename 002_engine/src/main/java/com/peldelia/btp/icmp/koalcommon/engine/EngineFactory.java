package com.peldelia.btp.icmp.koalcommon.engine;

import com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49Engine;

/**
 * 密码服务管理对象：由密码服务配置描述对象返回密码服务对象
 */
public class EngineFactory
{
	/**
	 * Any type other than EngineType_SJY49 throws with code KE_EM_UnSupportDevice (-14001).
	 */
	public static Engine getEngine(InitParams param)
		    throws EMException
		  {
		    Engine engine = null;
		    switch (param.getEMType())
		    {
		    case Engine.EngineType_SJY49: 
		      engine = new SJY49Engine();
		      engine.initEngine(param);
		      break;
		    default: 
		      throw new EMException("无效的加密机类型: " + param.getEMType(), ErrorCode.KE_EM_UnSupportDevice);
		    }
		    return engine;
		  }
	
	/**
	 * Builds an SJY49Engine whatever EMType the parameters hold.
	 */
	public static Engine getEngine(InitParams param,int flag)
		    throws EMException
		  {
		      Engine engine = new SJY49Engine();
		      engine.initEngine(param);
		   
		    return engine;
		  }
	 /**
     *  加密机初始化  
     * @param strType 加密机型号
     * @param strIp ip地址
     * @param nPort 端口号
     * @param strUser 用户
     * @param strPass 密码
     * @return
     * @throws EMException
    */ 
    public static Engine initEngine(String strType,String strIp,int nPort,String strUser,String strPass)
    throws EMException 
    { 
        InitParams params = new InitParams();
        // The comparison ignores case. Any other string leaves EMType at the InitParams default,
        // which is also EngineType_SJY49, so no unknown-type error comes from here.
        if(strType.equalsIgnoreCase("SJY49")){ 
        	params.setEMType(Engine.EngineType_SJY49); 
        }     
        params.setEMIp(strIp); 
        params.setEMPort(nPort);  
        params.setEMUser(strUser); 
        params.setEMPasswd(strPass); 

        return getEngine(params); 
    } 
}
