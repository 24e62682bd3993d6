/*
 * Adapts an in-memory OSCache to CacheVendor. Every read goes through get, which turns an absent
 * or expired entry into null and releases the update OSCache then expects; exist and both
 * multi-key readers build on it. Each set attaches a fixed deadline that the refresh policy
 * compares with the clock.
 */
package com.tortavo.cache;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.EntryRefreshPolicy;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.tortavo.util.NullCheck;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>缓存方式的OSCache实现: an in-memory OSCache with the given algorithm and capacity. Keys are
 * used as given.
 */
public class OSCacheVendor implements CacheVendor {

	private Cache cache;

	public OSCacheVendor(int capacity, String algorithmClassName) {
		// Memory caching on, no disk cache, no overflow persistence, non-blocking; the named class
		// chooses what to evict and capacity caps the entry count.
		cache = new Cache(true, false, false, false, algorithmClassName, capacity);
	}

	public boolean exist(String uniquekey) {
		// set never stores null, so null here means absent or expired.
		return get(uniquekey) != null;
	}

	/**
	 * Null when the entry is absent or expired. The update that OSCache then expects is
	 * cancelled, so no reader is left waiting for it.
	 */
	public Object get(String uniquekey) {
		try {
			return cache.getFromCache(uniquekey);
		}
		catch (NeedsRefreshException e) {
			cache.cancelUpdate(uniquekey);
			return null;
		}
	}

	/**
	 * Null unless every key is held.
	 */
	public Map<String, Object> getMulti(String[] uniquekeys) {
		Map<String, Object> map = new HashMap<String, Object>();
		// An empty key array gives an empty map, not null.
		for (String key : uniquekeys) {
			Object obj = get(key);
			if (obj == null)
				return null;
			map.put(key, obj);
		}
		return map;
	}

	/**
	 * Null unless every key is held.
	 */
	public Object[] getMultiArray(String[] uniquekeys) {
		Object[] objs = new Object[uniquekeys.length];
		for (int index = 0; index < uniquekeys.length; index++) {
			// A miss throws away the values already found.
			objs[index] = get(uniquekeys[index]);
			if (objs[index] == null)
				return null;
		}
		return objs;
	}

	/**
	 * The entry expires timeout seconds after this call; null values are not stored.
	 */
	public void set(int timeout, String uniquekey, Object obj) {
		if (NullCheck.isNull(obj))
			return;
		// The timeout is widened to long before multiplying, so large values do not overflow int;
		// timeout 20 set at clock t is stale from t + 20000 ms, and 0 or less is stale at once.
		final long expiry = System.currentTimeMillis() + timeout * 1000L;
		cache.putInCache(uniquekey, obj, new EntryRefreshPolicy() {
			public boolean needsRefresh(CacheEntry entry) {
				return System.currentTimeMillis() >= expiry;
			}
		});
	}

	public void remove(String uniquekey) {
		cache.removeEntry(uniquekey);
	}

	public void shutdown() {
		cache.flushAll(new Date());
	}
}
