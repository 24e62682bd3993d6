/*
 * A CacheVendor backed by memcached through a shared SockIOPool, with a local OSCacheVendor in
 * front as a short-lived second level (FIFO, up to 99999 entries). Single-key calls replace the
 * key with its digest before either level sees it. Reads try the local level first, then the
 * server, and copy what the server returns into the local level for 20 seconds. Writes and removes
 * drop the local copy, then go to the server. The pool and the last failure time are static, so a
 * failed client creation in one instance makes every instance skip the server for a minute.
 */
package com.tortavo.cache;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;
import com.opensymphony.oscache.base.algorithm.FIFOCache;
import com.tortavo.encrypt.MD5;
import com.tortavo.properties.PropertiesUtils;
import com.tortavo.util.NullCheck;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>缓存方式的Memcached实现
 * 
 *
 */
public class MemcachedVendor implements CacheVendor {

	private static final Log logger = LogFactory.getLog(MemcachedVendor.class);

	/**
	 * The number of milliseconds initClient waits after a failed client creation before it tries
	 * the server again.
	 */
	private static final long timeoutWhenFail = 1000 * 60;//当缓存服务器挂了以后1分钟不检测缓存,然后再连接

	/**
	 * The number of seconds a value copied from the server stays in the local level.
	 */
	private static final int secondCacheTimeout = 20;//20秒之后第二级缓存过期

	private static final boolean enableSecondCache = true;//启用二级缓存,默认启用

	private static final int sizeOfSecondCache = 99999;//二级缓存中的数量

	private static SockIOPool pool;

	/**
	 * A comma-separated host:port list, read once at class load, that defaults to one local
	 * server.
	 */
	private static String[] serverlist =
			PropertiesUtils.getInstance(MemcachedVendor.class).getValue("/cache.properties",
					"cache.memcached.serverlist", "127.0.0.1:11211").split(",");

	private static Integer[] weights = { new Integer(5) };

	/**
	 * The zero set in the static block means the first initClient call is never held back.
	 */
	private static long lastFailTime;

	/**
	 * Each instance has its own local level, while the remote pool is shared.
	 */
	private OSCacheVendor vendor = new OSCacheVendor(sizeOfSecondCache, FIFOCache.class.getName());

	// 初始化连接池
	static {
		pool = SockIOPool.getInstance();
		pool.setServers(serverlist);

		// Pool settings: 10 connections at start, 5 to 50 kept, idle connections closed after 30
		// minutes, a 5-minute busy limit, maintenance every 30 s, and 3-second socket and connect
		// timeouts.
		int initialConnections = 10;
		int minSpareConnections = 5;
		int maxSpareConnections = 50;
		long maxIdleTime = 1000 * 60 * 30;
		long maxBusyTime = 1000 * 60 * 5;
		long maintThreadSleep = 1000 * 30;
		int socketTimeOut = 3000;
		int socketConnectTO = 3000;
		boolean failover = false;
		boolean nagleAlg = false;
		boolean aliveCheck = false;

		pool = SockIOPool.getInstance();
		pool.setServers(serverlist);
		pool.setWeights(weights);
		pool.setInitConn(initialConnections);
		pool.setMinConn(minSpareConnections);
		pool.setMaxConn(maxSpareConnections);
		pool.setMaxIdle(maxIdleTime);
		pool.setMaxBusyTime(maxBusyTime);
		pool.setMaintSleep(maintThreadSleep);
		pool.setSocketTO(socketTimeOut);
		pool.setNagle(nagleAlg);
		pool.setHashingAlg(SockIOPool.NEW_COMPAT_HASH);
		pool.setSocketConnectTO(socketConnectTO);
		pool.setAliveCheck(aliveCheck);
		pool.setFailover(failover);
		//设置连接池可用，并初始化连接
		pool.initialize();
		lastFailTime = 0;
	}

	//初始化客户连接
	private MemCachedClient initClient() {
		// Returns null, so callers quietly skip the server, until a minute has passed since the
		// last failure; a failure at t=0 blocks until t=60000 ms.
		long nowtime = System.currentTimeMillis();
		if (nowtime - lastFailTime < timeoutWhenFail) {
			return null;
		}
		// A pool shut down after a remote failure is taken up again, keeping the settings made
		// when the class loaded.
		if (NullCheck.isNull(pool)) {
			pool = SockIOPool.getInstance();
			pool.initialize();
		}
		MemCachedClient memclient = null;
		try {
			memclient = new MemCachedClient();
		}
		catch (Throwable e) {
			// Only a failure to create the client starts the one-minute pause; failures in later
			// calls shut the pool down instead.
			lastFailTime = nowtime;
			logger.error("Cache Server Unavariable");
		}
		return memclient;
	}

	//从缓存中读取对象
	public Object get(String uniquekey) {
		if (NullCheck.isNull(uniquekey)) {
			logger.error("uniquekey can not be empty");
			return null;
		}
		// The local and remote levels both use the digest key.
		uniquekey = new MD5(uniquekey).toString();//对key做MD5,防止使用过长的key
		Object obj = vendor.get(uniquekey);
		// A null from the local level counts as a miss, so a cached null leads to a server read.
		if (obj != null) {
			return obj;
		}
		else {//从CACHE中读取
			MemCachedClient memclient = initClient();
			if (NullCheck.isNull(memclient)) {
				return null;
			}
			try {
				obj = memclient.get(uniquekey);
				// Copies the server's value locally unless the key is already there, even when the
				// server returned null.
				if (enableSecondCache && !vendor.exist(uniquekey)) {
					vendor.set(secondCacheTimeout, uniquekey, obj);
				}
				return obj;
			}
			catch (Throwable t) {
				// A remote failure shuts down the shared pool, affecting every instance, before
				// rethrowing; the next initClient call initialises it again.
				this.shutdown();
				throw new RuntimeException(t);
			}
		}
	}

	//从缓存中读取多个对象
	public Map<String, Object> getMulti(String[] uniquekeys) {
		if (NullCheck.isNull(uniquekeys)) {
			logger.error("uniquekey can not be empty");
			return null;
		}
		// The local level is asked first with the caller's keys as given, not their digests, and
		// any non-null map it returns is used as is.
		Map<String, Object> map = vendor.getMulti(uniquekeys);
		if (!NullCheck.isNull(map)) {
			return map;
		}
		else {//从CACHE中读取
			MemCachedClient memclient = initClient();
			if (NullCheck.isNull(memclient)) {
				return null;
			}
			int index = 0;
			// The digests go into a copy, so the caller's array keeps its keys.
			String[] digests = new String[uniquekeys.length];
			for (String key : uniquekeys) {
				digests[index++] = new MD5(key).toString();//对key做MD5,防止使用过长的key
			}
			map = memclient.getMulti(digests);
			if (enableSecondCache) {
				// Each local copy is taken from the remote map under its digest key.
				for (String digest : digests) {
					if (!vendor.exist(digest)) {
						vendor.set(secondCacheTimeout, digest, map.get(digest));
					}
				}
			}
			// The values found are returned under the caller's keys.
			Map<String, Object> result = new HashMap<String, Object>();
			for (index = 0; index < uniquekeys.length; index++) {
				if (map.containsKey(digests[index]))
					result.put(uniquekeys[index], map.get(digests[index]));
			}
			// Keys the server did not return are left out of the result rather than mapped to
			// null.
			return result;
		}
	}

	//从缓存中读取多个对象
	public Object[] getMultiArray(String[] uniquekeys) {
		if (NullCheck.isNull(uniquekeys)) {
			logger.error("uniquekey can not be empty");
			return null;
		}
		// As in getMulti, the local level is asked with the raw keys, and any non-null array it
		// returns is used as is.
		Object[] objs = vendor.getMultiArray(uniquekeys);
		if (!NullCheck.isNull(objs)) {
			return objs;
		}
		else {//从CACHE中读取
			MemCachedClient memclient = initClient();
			if (NullCheck.isNull(memclient)) {
				return null;
			}
			int index = 0;
			String[] digests = new String[uniquekeys.length];
			for (String key : uniquekeys) {
				digests[index++] = new MD5(key).toString();//对key做MD5,防止使用过长的key
			}
			objs = memclient.getMultiArray(digests);
			if (enableSecondCache) {
				// objs is positional and matches digests by index.
				for (index = 0; index < uniquekeys.length; index++) {
					if (!vendor.exist(digests[index])) {
						vendor.set(secondCacheTimeout, digests[index], objs[index]);
					}
				}
			}
			return objs;
		}
	}

	public synchronized void remove(String uniquekey) {
		if (NullCheck.isNull(uniquekey)) {
			logger.error("uniquekey can not be empty");
			return;
		}
		// The local copy is dropped before the server is contacted, so it is removed even while
		// the server is being skipped.
		uniquekey = new MD5(uniquekey).toString();
		vendor.remove(uniquekey);
		MemCachedClient memclient = initClient();
		if (NullCheck.isNull(memclient)) {
			return;
		}
		memclient.delete(uniquekey);
	}

	//把对象保存到缓存中
	public synchronized void set(int timeout, String uniquekey, Object obj) {
		if (NullCheck.isNull(uniquekey)) {
			logger.error("uniquekey can not be empty");
			return;
		}
		// A null value is not stored, and the earlier value, local or remote, stays in place.
		if (NullCheck.isNull(obj)) {
			logger.debug("no need store <Null> data for key[" + uniquekey + "]");
			return;
		}
		uniquekey = new MD5(uniquekey).toString();
		// The local copy is dropped and not refilled, so the next get goes to the server for this
		// key.
		vendor.remove(uniquekey);
		MemCachedClient memclient = initClient();
		if (NullCheck.isNull(memclient)) {
			return;
		}
		try {
			// The expiry is an absolute time, the current time plus timeout seconds; a timeout of
			// 20 gives a moment 20 s ahead.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, timeout);
			memclient.set(uniquekey, obj, cal.getTime());
		}
		catch (Throwable t) {
			this.shutdown();
			throw new RuntimeException(t);
		}
	}

	//关闭连接池
	public void shutdown() {
		// Nulls the static pool for every instance; initClient sees the null and initialises the
		// pool again.
		if (!NullCheck.isNull(pool)) {
			pool.shutDown();
		}
		pool = null;
	}

	/**
	 * Returns the stats of the pool's servers, or null while the server is being skipped.
	 */
	public Map<String, Map<String, String>> getStatus() {
		MemCachedClient memclient = initClient();
		if (NullCheck.isNull(memclient)) {
			return null;
		}
		return memclient.stats();
	}

	/**
	 * 获取多台机器服务器的状态信息，传入多台服务器的IP:Port的数组即可
	 */
	public Map<String, Map<String, String>> getStatus(String[] servers) {
		MemCachedClient memclient = initClient();
		if (NullCheck.isNull(memclient)) {
			return null;
		}
		return memclient.stats(servers);
	}

	/**
	 * The local level is checked first under the digest key. A local miss costs a server round
	 * trip, and a skipped server reports false.
	 */
	public boolean exist(String uniquekey) {
		if (NullCheck.isNull(uniquekey)) {
			logger.error("uniquekey can not be empty");
			return false;
		}
		uniquekey = new MD5(uniquekey).toString();
		if (vendor.exist(uniquekey))
			return true;
		else {
			MemCachedClient memclient = initClient();
			if (NullCheck.isNull(memclient)) {
				return false;
			}
			return memclient.keyExists(uniquekey);
		}
	}
}
