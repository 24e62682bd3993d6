/*
 * Runs MemcachedVendor against a live memcached server: a local copy that outlives the server
 * entry, refusal of empty keys and null values, reconnecting after shutdown, and server
 * statistics.
 */
package com.tortavo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class MemcachedVendorTest {

	@Test
	public void localCopyOutlivesTheExpiredMemcachedEntry() throws Exception {
		MemcachedVendor vendor = new MemcachedVendor();
		String key = "second-level-" + System.nanoTime();
		vendor.set(1, key, "value");
		assertEquals("value", vendor.get(key));
		Thread.sleep(2500);
		// A new vendor has no local copy and sees only the server, where the 1 s entry has
		// expired.
		assertNull(new MemcachedVendor().get(key));
		assertFalse(new MemcachedVendor().exist(key));
		// The vendor that stored the value still answers from its own copy.
		assertEquals("value", vendor.get(key));
		assertTrue(vendor.exist(key));
	}

	@Test
	public void refusesEmptyKeysAndNullValues() {
		MemcachedVendor vendor = new MemcachedVendor();
		String key = "refusals-" + System.nanoTime();
		// An empty key is neither stored nor found.
		vendor.set(20, "", "value");
		assertNull(vendor.get(""));
		assertFalse(vendor.exist(""));
		// An empty key array gives null rather than an empty map.
		assertNull(vendor.getMulti(new String[0]));
		vendor.set(20, key, "value");
		// A null value is ignored, so the earlier value stays on the server.
		vendor.set(20, key, null);
		assertEquals("value", new MemcachedVendor().get(key));
	}

	@Test
	public void connectsAgainAfterThePoolIsShutDown() {
		MemcachedVendor vendor = new MemcachedVendor();
		String key = "after-shutdown-" + System.nanoTime();
		// Shutting the pool down first must not stop the next set from reaching the server.
		vendor.shutdown();
		vendor.set(20, key, "value");
		assertEquals("value", new MemcachedVendor().get(key));
	}

	@Test
	public void statusComesFromTheServer() {
		MemcachedVendor vendor = new MemcachedVendor();
		Map<String, Map<String, String>> status = vendor.getStatus();
		// One server is configured; stats are keyed by server and then by statistic name.
		assertEquals(1, status.size());
		String server = status.keySet().iterator().next();
		assertTrue(status.get(server).containsKey("curr_items"));
		assertTrue(vendor.getStatus(new String[] { server }).get(server).containsKey("uptime"));
	}
}
