package com.danga.MemCached;

/**
 * <p>Stand-in for the memcached client's connection pool, which no registry serves under this
 * package. Hands every call on to com.whalin.MemCached.SockIOPool, the same client served
 * under another package; only the members that MemcachedVendor calls are here.
 */
public class SockIOPool {

	public static final int NEW_COMPAT_HASH = com.whalin.MemCached.SockIOPool.NEW_COMPAT_HASH;

	private com.whalin.MemCached.SockIOPool pool;

	private SockIOPool(com.whalin.MemCached.SockIOPool pool) {
		this.pool = pool;
	}

	/**
	 * The shared default pool, the one a new MemCachedClient uses.
	 */
	public static SockIOPool getInstance() {
		// Each call wraps the default pool in a new object, so two calls give distinct objects,
		// unlike the library, whose getInstance hands back the same default pool object every
		// time.
		return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance());
	}

	public void setServers(String[] servers) {
		pool.setServers(servers);
	}

	public void setWeights(Integer[] weights) {
		pool.setWeights(weights);
	}

	public void setInitConn(int initConn) {
		pool.setInitConn(initConn);
	}

	public void setMinConn(int minConn) {
		pool.setMinConn(minConn);
	}

	public void setMaxConn(int maxConn) {
		pool.setMaxConn(maxConn);
	}

	public void setMaxIdle(long maxIdle) {
		pool.setMaxIdle((int) maxIdle);
	}

	public void setMaxBusyTime(long maxBusyTime) {
		pool.setMaxBusyTime(maxBusyTime);
	}

	public void setMaintSleep(long maintSleep) {
		pool.setMaintSleep(maintSleep);
	}

	public void setSocketTO(int socketTO) {
		pool.setSocketTO(socketTO);
	}

	public void setSocketConnectTO(int socketConnectTO) {
		pool.setSocketConnectTO(socketConnectTO);
	}

	public void setNagle(boolean nagle) {
		pool.setNagle(nagle);
	}

	public void setHashingAlg(int alg) {
		pool.setHashingAlg(alg);
	}

	public void setAliveCheck(boolean aliveCheck) {
		pool.setAliveCheck(aliveCheck);
	}

	public void setFailover(boolean failover) {
		pool.setFailover(failover);
	}

	public void initialize() {
		pool.initialize();
	}

	public void shutDown() {
		pool.shutDown();
	}
}
