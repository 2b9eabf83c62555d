/*
 * Creates, closes and checks HsmSockConnection objects for a commons-pool object pool.
 * setConfigProps must be called before the pool makes any object, because makeObject reads host
 * and port from params. Activation and passivation do nothing.
 */
package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.InitParams;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class HsmSockConnFactory extends BasePoolableObjectFactory {

    private InitParams params = null;	
    
    public void setConfigProps(InitParams params) {
        this.params = params;
    }
    
    public HsmSockConnFactory() {
    }

    public Object makeObject() throws Exception {
    	// The connection opens its socket in its constructor, so a connect failure is thrown from
    	// here to the pool.
    	return new HsmSockConnection(params.getEMIp(),params.getEMPort());
    }

    public void activateObject(Object obj) throws Exception {
    }

    public void destroyObject(Object obj) throws Exception {
        if (obj instanceof HsmSockConnection) {
            ((HsmSockConnection) obj).close();
        }
    }

    public void passivateObject(Object obj) throws Exception {
    }

    /**
     * Only the flag set by close() or a failed isConnected() is checked; the socket itself is
     * not probed.
     */
    public boolean validateObject(Object obj) {
        if (obj instanceof HsmSockConnection) {
            return (!((HsmSockConnection) obj).isClosed());
        } else {
            return false;
        }
    }
}
