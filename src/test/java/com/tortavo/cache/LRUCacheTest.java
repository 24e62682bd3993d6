/*
 * Checks LRUCache through ICache: which entry is evicted and handed to the drop action, shrinking
 * capacity, and the hit, turnover and entry-life statistics.
 */
package com.tortavo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortavo.Mains;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LRUCacheTest {

	@Test
	public void cacheUtilPrintsTheCachedList() throws Exception {
		// CacheUtil's main must print exactly these two lines, in this order.
		assertEquals("1000-----ddddd\n1001-----ccccc\n", Mains.printed(CacheUtil.class));
	}

	@Test
	public void evictsLeastRecentlyUsedAndHandsItToTheDropAction() {
		final List<String> dropped = new ArrayList<String>();
		ICache<String, String> cache = LRUCache.createLRUCache(3, new LRUCache.DropAction<String>() {
			public void drop(String value) {
				dropped.add(value);
			}
		});
		cache.put("a", "A");
		cache.put("b", "B");
		cache.put("c", "C");
		// Reading a makes it most recent, so b is the eldest when d arrives and is the one
		// evicted.
		assertEquals("A", cache.get("a"));
		cache.put("d", "D");
		assertEquals(Arrays.asList("B"), dropped);
		assertFalse(cache.containsKey("b"));
		assertEquals(3, cache.size());

		// Recency is now c, a, d from eldest, so shrinking to 1 drops c then a and keeps d.
		cache.setCapacity(1);
		assertEquals(Arrays.asList("B", "C", "A"), dropped);
		assertEquals(Arrays.asList("D"), new ArrayList<String>(cache.values()));

		// remove also hands the removed value to the drop action.
		assertEquals("D", cache.remove("d"));
		assertEquals(Arrays.asList("B", "C", "A", "D"), dropped);
		assertTrue(cache.isEmpty());
	}

	@Test
	public void statisticsFollowHitsTurnoversAndRemovals() throws Exception {
		ICache<String, String> cache = LRUCache.createLRUCache(5);
		// With no lookups yet the hit rate reads 1.0.
		assertEquals(1.0, cache.getHitRate(), 0.0);
		cache.put("a", "A");
		cache.put("b", "B");
		cache.get("a");
		cache.get("a");
		cache.get("x");
		assertEquals(2, cache.getHitCount());
		// Two hits on a and one miss on x: 2 of 3.
		assertEquals(2.0 / 3, cache.getHitRate(), 1e-9);
		Thread.sleep(20);

		cache.put("a", "A2");
		cache.remove("b");
		// Five turnovers: the first puts of a and b, the replacing put as a removal plus an add,
		// and the removal of b.
		assertEquals(5, cache.getTurnoverCount());
		assertEquals(0, cache.getMinEntryHits());
		assertEquals(2, cache.getMaxEntryHits());
		// The departed entries are the first a with 2 hits and b with 0, so min 0, max 2, average
		// (2 + 0) / 2 = 1.
		assertEquals(1, cache.getAverageEntryHits());
		// Both departed entries lived through the 20 ms sleep.
		assertTrue(cache.getMinEntryLife() >= 20);
		assertTrue(cache.getAverageEntryLife() >= cache.getMinEntryLife());
		assertTrue(cache.getMaxEntryLife() >= cache.getAverageEntryLife());
		assertTrue(cache.getOverallTurnoverRate() > 0);

		cache.resetCounters();
		assertEquals(0, cache.getTurnoverCount());
		assertEquals(0, cache.getMaxEntryHits());
		assertEquals(1.0, cache.getHitRate(), 0.0);
		cache.get("b");
		// b is gone, so the first lookup after the reset misses and the rate falls to 0.
		assertEquals(0.0, cache.getHitRate(), 0.0);
		// The overall rate keeps the earlier 2 hits in 3 lookups and adds this miss: 2 of 4.
		assertEquals(2.0 / 4, cache.getOverallHitRate(), 1e-9);
	}
}
