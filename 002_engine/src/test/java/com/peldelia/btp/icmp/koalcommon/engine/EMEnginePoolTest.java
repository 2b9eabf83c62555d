/*
 * Builds one EMEnginePool from five parameter sets against two local Sjy49Device servers and
 * checks which entries it keeps and how leasing works. Setup mixes types 3 and 99, a port with no
 * listener, and two type-8 entries on live ports; the test expects only the two live type-8
 * engines, kept in the order given. The pool is static and shared by both tests, whose run order
 * JUnit does not fix, so each test must leave the pool as it found it.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.sjy49.Sjy49Device;

public class EMEnginePoolTest {

	static Sjy49Device device, second;
	static EMEnginePool pool;

	/** Unsupported types and a device that is down are left out of the pool. */
	@BeforeClass
	public static void startDevicesAndPool() throws Exception {
		device = Sjy49Device.start(0);
		second = Sjy49Device.start(0);
		int downPort;
		// Opening and then closing a ServerSocket yields a port with no listener, so that entry's
		// connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			downPort = closed.getLocalPort();
		}
		pool = EMEnginePool.getInstance(Arrays.asList(params(3, device.getPort()), params(99, device.getPort()),
				params(8, downPort), params(8, device.getPort()), params(8, second.getPort())));
	}

	@AfterClass
	public static void stopDevices() throws Exception {
		device.close();
		second.close();
	}

	static InitParams params(int type, int port) {
		InitParams params = new InitParams();
		params.setEMType(type);
		params.setEMIp("127.0.0.1");
		params.setEMPort(port);
		return params;
	}

	@Test
	public void keepsPoolOfRunningEngines() throws Exception {
		assertEquals(2, pool.getPoolNum());
		assertEquals(second.getPort(), pool.listPool().get(1).getEMPort());
		EMEngineInfo info = pool.getAvailEngine();
		assertEquals(device.getPort(), info.getEMPort());
		assertEquals(8, pool.getOneEngine().getEMEngine().symmetricKeyEnc(new byte[8]).length);
		assertSame(info, pool.getSpeEngine(params(8, device.getPort())));

		EMEngineInfo added = new EMEngineInfo(3, "127.0.0.1", second.getPort(), EngineFactory.getEngine(params(8, second.getPort())));
		pool.appendEngine(added);
		assertSame(added, pool.getSpeEngine(params(3, second.getPort())));
		pool.removEngine(added);
		assertEquals(2, pool.listPool().size());
	}

	@Test
	public void leasesAndReleasesEngines() throws Exception {
		EMEngineInfo first = pool.getFreeEngine();
		assertEquals(device.getPort(), first.getEMPort());
		// A later getInstance returns the same pool and keeps the lease.
		assertSame(pool, EMEnginePool.getInstance(Arrays.asList(params(8, device.getPort()))));
		assertEquals(1, pool.getPoolUsedNum());
		assertEquals(second.getPort(), pool.getFreeEngine().getEMPort());
		assertNull(pool.getFreeEngine());
		assertEquals(2, pool.getPoolUsedNum());

		// Release gets a new info object whose type, address and port match the leased entry, so
		// the pool is expected to find the entry by those values and not by identity.
		pool.releaseAvailEngine(new EMEngineInfo(8, "127.0.0.1", device.getPort(), null));
		assertEquals(1, pool.getPoolUnUsedNum());
		assertSame(first, pool.getFreeEngine());
		pool.releaseAllAvailEngine();
		assertEquals(2, pool.getPoolUnUsedNum());
	}
}
