/*
 * Holds one commons-pool connection pool whose objects are made by HsmSockConnFactory, configured
 * from InitParams. getInstance returns a new factory each time, so the initialized flag only stops
 * a second initialize on the same object. initialize must run before getConnPool, which returns
 * null until then. destroy closes the pool and lets initialize build a new one.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.InitParams;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

/**
 * 四川易49加密机连接池工厂.
 * 
 */
public class HsmConnPoolFactory {
    /** 连接池的空闲最大数. */
	private int _maxIdle = 5;
    private int _maxActive = 5;
    /**
     * With the blocking exhausted action, -1 makes borrowers wait with no limit once all 5
     * connections are out.
     */
    private long _maxWait = -1L;
    private byte _whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
    /**
     * Each connection is validated through the connection factory before it is handed out.
     */
    private boolean _testOnBorrow = true;
    private boolean _testOnReturn = false;
    private boolean _testWhileIdle = false;
    private long _timeBetweenEvictionRunsMillis = -1L; // -1表示禁用
    private int _numTestsPerEvictionRun = 3; // 每次空闲检测的对象数
    /**
     * 1000 * 60 * 30 = 1,800,000 ms.
     */
    private long _minEvictableIdleTimeMillis = 1000 * 60 * 30; // 30分钟的闲置时间后清除
    
    private ObjectPool connPool = null; // 连接池
    private boolean bInitialized = false; // 连接池是否已经由初始化

    private HsmConnPoolFactory(){
    }

    public static HsmConnPoolFactory getInstance(){
    	return new HsmConnPoolFactory();
    }
    
    /**
     * 初始化连接池.
     */
    public void initialize(InitParams params){
        if(bInitialized) return;    // 已经初始化过的不需要再进行。
        HsmSockConnFactory hscf = new HsmSockConnFactory(); // 加密机连接工厂
        hscf.setConfigProps(params);
        // The arguments must follow the constructor's order; swapping two ints or two longs still
        // compiles but sets the wrong limit.
        GenericObjectPoolFactory gopf = new GenericObjectPoolFactory(
                hscf, 
                _maxActive, 
                _whenExhaustedAction, 
                _maxWait, 
                _maxIdle, 
                _testOnBorrow, 
                _testOnReturn, 
                _timeBetweenEvictionRunsMillis, 
                _numTestsPerEvictionRun, 
                _minEvictableIdleTimeMillis, 
                _testWhileIdle
        );
        connPool = gopf.createPool();
        bInitialized = true;
    }

    public ObjectPool getConnPool(){
        return connPool;
    }
    
    public void destroy(){
        // The flag is cleared first, so a later initialize builds a new pool even if close throws
        // and the reference is kept.
        bInitialized = false;
        try{
        	if(connPool != null){
        		connPool.close();
                connPool.clear();
                connPool = null;
        	}
        }catch (Exception e) {
			// 忽略关闭异常
		}
    }
}
