/*
 * Wraps one CacheVendor behind a process-wide helper. getInstance reads a vendor class name from
 * cache.properties, falling back to MemcachedVendor, loads that class reflectively and keeps the
 * first helper it builds. The class-scoped reads and writes join a class name and a key into one
 * string key. Every call then goes to the vendor, and the string-key get, getMulti, getMultiArray
 * and timed set run under the helper's lock.
 */
package com.tortavo.cache;

import com.tortavo.properties.PropertiesUtils;
import com.tortavo.util.NullCheck;

import java.util.Map;

/**
 * <p>整个项目缓存管理类
 * 
 *
 */
public class CacheHelper {

	/**
	 * Created lazily by the no-argument getInstance; the overload taking a class never stores
	 * here.
	 */
	private static CacheHelper instance = null;

	private CacheVendor vendor = null;

	/**
	 * Synchronized so that concurrent first calls build only one helper. A failure to load or
	 * instantiate the vendor class is wrapped in a RuntimeException, and instance stays null, so
	 * the next call tries again.
	 */
	public static final synchronized CacheHelper getInstance() throws RuntimeException {
		try {
			if (NullCheck.isNull(instance)) {
				CacheHelper helper = new CacheHelper();
				@SuppressWarnings("unchecked")
				Class<CacheVendor> vendorClass = (Class<CacheVendor>) Class.forName(PropertiesUtils.getInstance(
						CacheHelper.class)
						.getValue("/cache.properties", "cache.vendor", MemcachedVendor.class.getName()));
				helper.vendor = vendorClass.newInstance();
				instance = helper;
			}
			return instance;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a fresh helper on each call; the no-argument getInstance neither caches nor returns
	 * it.
	 */
	public static final synchronized CacheHelper getInstance(Class<CacheVendor> vendor) throws RuntimeException {
		try {
			CacheHelper helper = new CacheHelper();
			helper.vendor = vendor.newInstance();
			return helper;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A null class falls back to Object, so (null, "42") reads the key java.lang.Object#42.
	 */
	public Object get(Class clazz, String uniquekey) {
		if (NullCheck.isNull(clazz))
			clazz = Object.class;
		return get(clazz.getName() + "#" + uniquekey);
	}

	public synchronized Object get(String uniquekey) {
		return vendor.get(uniquekey);
	}

	public synchronized Map<String, Object> getMulti(String[] uniquekeys) {
		return vendor.getMulti(uniquekeys);
	}
	
	public synchronized Object[] getMultiArray(String[] uniquekeys) {
		return vendor.getMultiArray(uniquekeys);
	}
	
	/**
	 * Uses the same key scheme as get(Class, String), so that method reads back what is written
	 * here, with the default timeout.
	 */
	public void set(Class clazz, String uniquekey, Object obj) {
        if (NullCheck.isNull(clazz))
            clazz = Object.class;
        set(clazz.getName() + "#" + uniquekey, obj);
    }
	   public void set(int timeout,Class clazz, String uniquekey, Object obj) {
	        if (NullCheck.isNull(clazz))
	            clazz = Object.class;
	        set(timeout, clazz.getName() + "#" + uniquekey, obj);
	    }

	/**
	 * The default timeout of 20 goes to the vendor as its timeout argument, which MemcachedVendor
	 * treats as seconds.
	 */
	public void set(String uniquekey, Object obj) {
		set(20, uniquekey, obj);
	}
	
	public synchronized void set(int timeout, String uniquekey, Object obj) {
		vendor.set(timeout, uniquekey, obj);
	}

	/**
	 * Unlike the reads and the timed set, this is not synchronized on the helper.
	 */
	public void remove(String uniquekey) {
		vendor.remove(uniquekey);
	}

	public void shutdown() {
		vendor.shutdown();
	}

	private CacheHelper() {
	}

	/**
	 * A manual check against a running vendor: it stores two values with the default timeout, then
	 * prints them at 0, 19, 21 and 41 seconds.
	 */
	public static void main(String[] args) throws Exception {
		Object cache = CacheHelper.getInstance().get("Test Salim");
		Object abc = CacheHelper.getInstance().get("Cache");
		System.out.println("cache:" + cache);
		System.out.println("cache:" + abc);
		CacheHelper.getInstance().set("Test Salim", "Test Salim!!!");
		CacheHelper.getInstance().set("Cache", "Cache Test!!!");
		System.out.println("wait 19s...");
		Thread.sleep(19 * 1000);
		cache = CacheHelper.getInstance().get("Test Salim");
		abc = CacheHelper.getInstance().get("Cache");
		System.out.println("cache:" + cache);
		System.out.println("cache:" + abc);
		System.out.println("wait 2s again...");
		Thread.sleep(2 * 1000);
		cache = CacheHelper.getInstance().get("Test Salim");
		abc = CacheHelper.getInstance().get("Cache");
		System.out.println("cache:" + cache);
		System.out.println("cache:" + abc);
		System.out.println("wait 20s again...");
		Thread.sleep(20 * 1000);
		cache = CacheHelper.getInstance().get("Test Salim");
		abc = CacheHelper.getInstance().get("Cache");
		System.out.println("cache:" + cache);
		System.out.println("cache:" + abc);
	}
}
