/*
 * Exercises CacheHelper as a shared facade: class-prefixed and plain keys, multi-key reads,
 * removal and expiry, against whichever vendor getInstance sets up.
 */
package com.tortavo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CacheHelperTest {

	@Test
	public void valuesRoundTripThroughTheConfiguredVendor() throws Exception {
		CacheHelper helper = CacheHelper.getInstance();
		assertSame(helper, CacheHelper.getInstance());
		// The nanoTime suffix keeps keys from clashing with entries a shared cache may still hold.
		String key = "facade-" + System.nanoTime();

		helper.set(String.class, key, "by class");
		assertEquals("by class", helper.get(String.class, key));
		// The class form stores under the class name, "#", then the key.
		assertEquals("by class", helper.get("java.lang.String#" + key));
		@SuppressWarnings("unchecked")
		CacheHelper own = CacheHelper.getInstance((Class) MemcachedVendor.class);
		assertNotSame(helper, own);
		assertEquals("by class", own.get(String.class, key));

		helper.set(key, "by key");
		String[] keys = { key };
		assertEquals("by key", helper.getMulti(keys).get(key));
		assertEquals("by key", helper.getMultiArray(keys)[0]);
		// The multi-key reads must leave the caller's key array as it was.
		assertEquals(key, keys[0]);
		helper.remove(key);
		assertNull(helper.get(key));

		helper.set(1, key, "short");
		// 2.5 s leaves a margin past the 1 s timeout.
		Thread.sleep(2500);
		assertNull(helper.get(key));
	}
}
