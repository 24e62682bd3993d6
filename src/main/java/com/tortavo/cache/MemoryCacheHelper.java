/*
 * Keeps one process-wide map behind a single eagerly built instance; both accessors lock that
 * instance, so threads never touch the map at once.
 */
package com.tortavo.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>内存缓存: one map held in memory, shared by every caller, with no expiry of its own.
 */
public class MemoryCacheHelper {

	private static final MemoryCacheHelper instance = new MemoryCacheHelper();

	private Map<String, Object> values = new HashMap<String, Object>();

	public static MemoryCacheHelper getInstance() {
		return instance;
	}

	private MemoryCacheHelper() {
	}

	public synchronized Object getValue(String key) {
		return values.get(key);
	}

	/**
	 * A later put under the same key replaces the value; storing null makes the key read the same
	 * as an absent one.
	 */
	public synchronized void setValue(String key, Object value) {
		values.put(key, value);
	}
}
