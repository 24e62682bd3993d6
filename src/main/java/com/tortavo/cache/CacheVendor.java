/*
 * The contract each cache backend meets for CacheHelper, which picks the implementation by class
 * name and calls it only through these methods.
 */
package com.tortavo.cache;

import java.util.Map;

/**
 * <p>缓存方法接口
 * 
 *
 */
public interface CacheVendor {

	public boolean exist(String uniquekey);
	
	public Object get(String uniquekey);

	public Map<String, Object> getMulti(String[] uniquekey);
	
	public Object[] getMultiArray(String[] uniquekey);
	
	public void set(int timeout, String uniquekey, Object obj);
	
	public void remove(String uniquekey);

	public void shutdown();
}
