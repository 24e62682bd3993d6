package com.danga.MemCached;

import java.util.Date;
import java.util.Map;

/**
 * <p>Stand-in for the memcached client, which no registry serves under this package. Hands every
 * call on to com.whalin.MemCached.MemCachedClient, the same client served under another
 * package, on the default SockIOPool; only the members that MemcachedVendor calls are here.
 */
public class MemCachedClient {

	private com.whalin.MemCached.MemCachedClient client = new com.whalin.MemCached.MemCachedClient();

	public Object get(String key) {
		return client.get(key);
	}

	public Map<String, Object> getMulti(String[] keys) {
		return client.getMulti(keys);
	}

	public Object[] getMultiArray(String[] keys) {
		return client.getMultiArray(keys);
	}

	public boolean set(String key, Object value, Date expiry) {
		return client.set(key, value, expiry);
	}

	public boolean delete(String key) {
		return client.delete(key);
	}

	public boolean keyExists(String key) {
		return client.keyExists(key);
	}

	public Map<String, Map<String, String>> stats() {
		return client.stats();
	}

	public Map<String, Map<String, String>> stats(String[] servers) {
		return client.stats(servers);
	}
}
