/*
 * Checks that LockUtil keeps its lock in Redis database 10 under "ecp-RedisLock:" plus the name,
 * and that a second thread blocks on the same name until the first unlocks.
 */
package com.syrotro.ecp.test.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.lock.LockUtil;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * LockUtil over RedisConfig (Lettuce factory, database 10) and RedisLockRegistry.
 */
public class LockTest {

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void lockHoldsASecondThreadOffUntilUnlock() throws Exception {
		// The nanoTime suffix keeps the key unique, so a lock left by another run cannot block
		// this one.
		final String key = "h6svc" + System.nanoTime();
		LockUtil.lock(key);
		final AtomicBoolean acquired = new AtomicBoolean();
		final CountDownLatch done = new CountDownLatch(1);
		Thread second = new Thread(() -> {
			LockUtil.lock(key);
			acquired.set(true);
			LockUtil.unlock(key);
			done.countDown();
		});
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.select(10);
			assertTrue(jedis.exists("ecp-RedisLock:" + key));
			second.start();
			// For 700 ms the second thread must stay blocked; after unlock it gets up to 10 s to
			// finish.
			Thread.sleep(700);
			assertFalse(acquired.get());
			LockUtil.unlock(key);
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertTrue(acquired.get());
			// The key must be gone once both threads have unlocked.
			assertFalse(jedis.exists("ecp-RedisLock:" + key));
		}
	}
}
