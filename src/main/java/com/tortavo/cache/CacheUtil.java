/*
 * Shows LRUCache in use: a cache of up to 30 string-keyed entries holds a list of two test objects
 * under "list", and the list is then read back and printed.
 */
package com.tortavo.cache;

import java.util.ArrayList;
import java.util.List;

/** 
 * CacheUtil 类的使用参考  
 */
public class CacheUtil {
	/**
	 * 定义一个对象缓存 
	 */
    private static final ICache<String, List<test>> objCache = LRUCache.createLRUCache(30);

    public static void main(String[] args) {
		test t = new test();
		t.setId(1000L);
		t.setIdstr("ddddd");
		List<test> t1 = new ArrayList<test>();
		t1.add(t);
		
		test t2 = new test();
		t2.setId(1001L);
		t2.setIdstr("ccccc");		
		t1.add(t2);
		
		objCache.put("list", t1);
		t1 = objCache.get("list");
		for(test te:t1){
			System.out.println(te.getId().toString() + "-----" + te.getIdstr());
		}
		
	} 
}
