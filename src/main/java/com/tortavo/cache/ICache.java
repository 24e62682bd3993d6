/*
 * A Map that also reports its capacity and usage statistics: hit rates, turnover, and the life and
 * hit counts of entries that have left it. The plain counters can be reset, while the overall
 * rates cover the whole life of the cache.
 */
package com.tortavo.cache;

import java.util.Map;

/**
 * <p>Description: 定义的Java缓存参照Java Map定义
 *
 */
public interface ICache<K, V> extends Map<K, V> {

	public abstract void setCapacity(int capacity);

	public abstract int getCapacity();

	public abstract int getCurrentSize();

	public abstract double getHitRate();

	public abstract void resetCounters();

	public abstract long getHitCount();

	public abstract long getTurnoverCount();

	public abstract long getMinEntryLife();

	public abstract long getMaxEntryLife();

	public abstract long getAverageEntryLife();

	public abstract long getMinEntryHits();

	public abstract long getMaxEntryHits();

	public abstract long getAverageEntryHits();

	public abstract double getOverallHitRate();

	public abstract double getOverallTurnoverRate();
}
