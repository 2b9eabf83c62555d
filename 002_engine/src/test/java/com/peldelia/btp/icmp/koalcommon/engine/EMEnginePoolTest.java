package com.peldelia.btp.icmp.koalcommon.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.sjy49.Sjy49Device;

public class EMEnginePoolTest {

	static Sjy49Device device, second;

	@BeforeClass
	public static void startDevices() throws Exception {
		device = Sjy49Device.start(0);
		second = Sjy49Device.start(0);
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
		EMEnginePool pool = EMEnginePool.getInstance(Arrays.asList(params(8, device.getPort())));
		assertEquals(1, pool.getPoolNum());
		EMEngineInfo info = pool.getOneEngine();
		assertEquals(8, info.getEMEngine().symmetricKeyEnc(new byte[8]).length);
		assertSame(info, pool.getAvailEngine());
		assertSame(info, pool.getSpeEngine(params(8, device.getPort())));

		EMEngineInfo added = new EMEngineInfo(8, "127.0.0.1", second.getPort(), EngineFactory.getEngine(params(8, second.getPort())));
		pool.appendEngine(added);
		assertSame(added, pool.getSpeEngine(params(8, second.getPort())));
		pool.removEngine(added);
		assertEquals(1, pool.listPool().size());
	}

	@Test
	public void leavesOutUnsupportedTypesAndDevicesThatAreDown() throws Exception {
		int downPort;
		try (ServerSocket closed = new ServerSocket(0)) {
			downPort = closed.getLocalPort();
		}
		List<InitParams> list = new ArrayList<InitParams>(Arrays.asList(params(3, device.getPort()),
				params(99, device.getPort()), params(8, downPort), params(8, second.getPort())));
		EMEnginePool pool = EMEnginePool.getInstance(list);
		assertEquals(1, pool.getPoolNum());
		assertEquals(second.getPort(), pool.getAvailEngine().getEMPort());
	}

	@Test
	public void leasesAndReleasesEngines() throws Exception {
		EMEnginePool pool = EMEnginePool.getInstance(Arrays.asList(params(8, device.getPort()), params(8, second.getPort())));
		EMEngineInfo first = pool.getFreeEngine();
		assertEquals(device.getPort(), first.getEMPort());
		assertEquals(second.getPort(), pool.getFreeEngine().getEMPort());
		assertNull(pool.getFreeEngine());
		assertEquals(2, pool.getPoolUsedNum());

		pool.releaseAvailEngine(new EMEngineInfo(8, "127.0.0.1", device.getPort(), null));
		assertEquals(1, pool.getPoolUnUsedNum());
		assertSame(first, pool.getFreeEngine());
		pool.releaseAllAvailEngine();
		assertEquals(2, pool.getPoolUnUsedNum());
	}
}
