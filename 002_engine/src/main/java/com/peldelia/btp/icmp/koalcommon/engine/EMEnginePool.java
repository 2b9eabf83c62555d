package com.peldelia.btp.icmp.koalcommon.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 加密机引擎资源池
**/
public class EMEnginePool {
	/**
	 * The methods that read or write the list lock this pool instance. listPool alone hands out
	 * the live list without that lock.
	 */
	public List<EMEngineInfo>  engineInfoList = new ArrayList<EMEngineInfo>();
	private static EMEnginePool hInst 	= null;
	
	/**
	 * Only the first call builds the pool from its list. Later calls return that pool unchanged,
	 * with its entries and their USED flags. A null list leaves the pool empty.
	 */
	public static synchronized EMEnginePool getInstance(List iniparamslist) throws EMException{
		if(hInst == null){
			hInst = new EMEnginePool();
			hInst.initEnginePool(iniparamslist);  	
		} 
		return hInst;
	}
	
	/**
	 * Health probe that encrypts a fixed 16-byte block. The engine counts as running only if the
	 * call neither throws EMException nor returns null. The ciphertext itself is not checked.
	 */
	public boolean isHsmRuning(Engine engine){
		byte[] data = {48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48};
		
		byte[] enc = null;
		try
		{
			enc = engine.symmetricKeyEnc(data);
		}
		catch(EMException e)
		{
			return false;
		}
		
		if(enc == null)
			return false;
		
		return true;
	}
	
	/**
	 * 初始化
	 * @param iniparamslist
	 * @throws EMException
	 */
	private synchronized void initEnginePool(List iniparamslist) throws EMException{
		engineInfoList.clear();
		if(iniparamslist != null){
			for (int i = 0; i < iniparamslist.size(); i++){
				try{
					InitParams params = (InitParams)iniparamslist.get(i);
					int nType = params.getEMType();
					// Types outside 0..8 are skipped silently. Within that range EngineFactory
					// still rejects anything other than EngineType_SJY49, and the catch below
					// absorbs that exception.
					if((nType < 0)||(nType > 8))
			        	continue;
					
					String ip = params.getEMIp();
					int port = params.getEMPort();
					Engine engine = EngineFactory.getEngine(params);
					// Only engines that answer the probe join the pool. A device that is down is
					// left out instead of failing the whole initialization.
					if(this.isHsmRuning(engine))
					{
						EMEngineInfo emeninfo = new EMEngineInfo(nType, ip, port, engine);
						engineInfoList.add(emeninfo);
					}
				} catch(Exception e){
					// Any failure, including a ClassCastException from a wrong element type in the
					// raw list, is printed and the loop moves on to the next entry.
					e.printStackTrace();  
				}		
			}
		}
	}
	
	/**
	 * 加密机数量
	 * @return
	 * @throws EMException
	 */
	public synchronized int getPoolNum() throws EMException{
		return engineInfoList.size();
	}	
		
	/**
	 *列举加密机结构
	 * @return
	 * @throws EMException
	 */
	public List<EMEngineInfo> listPool() throws EMException{
		// Returns the live list, not a copy, so changes made through it change the pool.
		return engineInfoList;
	}
	
	/**
	 * 返回加密机占用数量
	 * @return
	 * @throws EMException
	 */
	public synchronized int getPoolUsedNum() throws EMException{
		int i = 0;
		for(int j = 0; j < engineInfoList.size(); j++){
			EMEngineInfo emEntmp = engineInfoList.get(j);
			if(emEntmp.getUseFlag() == EMEngineInfo.USED){
				i++;  
			}   
		}
		return i;
	}

	/**
	 * 返回加密机没有占用数量
	 * @return
	 * @throws EMException
	 */
	public synchronized int getPoolUnUsedNum() throws EMException{
		int i = 0;
        for(int j = 0; j < engineInfoList.size(); j++){
        	EMEngineInfo emEntmp = engineInfoList.get(j);
            if(emEntmp.getUseFlag() == EMEngineInfo.UNUSED){
            	i++;
            }  
        } 
        return i;
	}
	
	/**
	 *  获取池中第一个加密机的资源，不改变其占用标志
	 * @return
	 * @throws EMException
	 */
	public synchronized EMEngineInfo getAvailEngine() throws EMException{
		EMEngineInfo emEntmp = null;  
		// Only index 0 is examined, and its use flag is neither checked nor changed. An empty pool
		// throws.
		if(0 < engineInfoList.size()){ 
			emEntmp = engineInfoList.get(0);    
		}      
		if(emEntmp == null){  
			throw new EMException("没有可用的密码机引擎对象", -1);
		}
		return emEntmp;
	}
	
	/**
	 * 获取没有占用的加密机的资源，并且标志该加密机的资源为占用。同步方法
	 * @return
	 * @throws EMException
	 */
	public synchronized EMEngineInfo getFreeEngine() throws EMException{
		// Under the pool lock, takes the first UNUSED entry in list order and marks it USED.
		// Returns null, not an exception, when every entry is in use.
		for(int j = 0; j < engineInfoList.size(); j++){            
			if(engineInfoList.get(j).getUseFlag() == EMEngineInfo.UNUSED){
				engineInfoList.get(j).setUseFlag(EMEngineInfo.USED);
				return engineInfoList.get(j);
			}            
		}     
		return null;   
	}
	
	/**
	 * 释放加密机引用资源
	 * @param engineinfo
	 * @throws EMException
	 */
	public synchronized void releaseAvailEngine(EMEngineInfo engineinfo) throws EMException{	
		// Matches on type, IP and port rather than by reference, so a new EMEngineInfo with the
		// same three values releases the pooled entry. Only the first match is reset, and a null
		// argument throws NullPointerException.
		for(int j = 0; j < engineInfoList.size(); j++){
			EMEngineInfo emEntmp = engineInfoList.get(j);            
			if((emEntmp.getEMType() == engineinfo.getEMType())&&(emEntmp.getEMIp().equals(engineinfo.getEMIp()))&&(emEntmp.getEMPort() == engineinfo.getEMPort())){
				engineInfoList.get(j).setUseFlag(EMEngineInfo.UNUSED);
				break;               
			}            
		}
	}
	
	/**
	 * 从引擎池中删除指定的引擎对象
	 * @param engineinfo
	 * @throws EMException
	 */
	public synchronized void removEngine(EMEngineInfo engineinfo) throws EMException{
        // List.remove relies on equals, which EMEngineInfo does not override, so only the same
        // instance is removed.
        engineInfoList.remove(engineinfo);		
	}

    /**
     * 增加引擎对象到引擎池种
     * @param engineinfo
     * @throws EMException
     */
	public synchronized void appendEngine(EMEngineInfo engineinfo) throws EMException{
	   // No duplicate check is made, so the same engine can be added twice.
	   engineInfoList.add(engineinfo);	
	}
	
    /**
     * 释放全部加密机引用资源
     * @throws EMException
     */
	public synchronized void releaseAllAvailEngine() throws EMException{	
		for(int j = 0; j < engineInfoList.size(); j++){     
		   engineInfoList.get(j).setUseFlag(EMEngineInfo.UNUSED);     
		}
	}
	
	/**
	 * 返回指定加密机
	 * @param params
	 * @return
	 * @throws EMException
	 */
	public synchronized EMEngineInfo getSpeEngine(InitParams params) throws EMException{
		EMEngineInfo emEntmp = null; 		
		for(int j = 0; j < engineInfoList.size(); j++){
			// Matches on type, IP and port like releaseAvailEngine. The use flag is ignored, so an
			// engine marked USED can be returned.
			if((engineInfoList.get(j)).getEMType() == params.getEMType()){
				if((engineInfoList.get(j)).getEMIp().equals(params.getEMIp())){
					if((engineInfoList.get(j)).getEMPort() == params.getEMPort()){
						emEntmp = engineInfoList.get(j);
						break;
					}
				}
			}       
		}     
		if(emEntmp == null){  
			throw new EMException("没有指定的密码机引擎对象可用", -1);
		}
		return emEntmp;   
	}
	
	/**
	 * 随机
	 * @return
	 * @throws EMException
	 */
	public synchronized EMEngineInfo getOneEngine() throws EMException{
		if(engineInfoList.size() > 0){
			// Picks uniformly from all entries regardless of use flag, with a new Random on each
			// call.
			return engineInfoList.get(new Random().nextInt(engineInfoList.size()));
		}
		throw new EMException("没有密码机引擎对象可用", -1);
	}	
}
