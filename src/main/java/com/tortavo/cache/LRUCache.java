/*
 * A bounded map that evicts its least recently used entry. A HashMap finds each entry, and a
 * doubly linked list through the same CachedItem nodes keeps entries in use order, with the newest
 * at the head and the oldest at the tail. get and put move an entry to the head. When put pushes
 * the size past capacity, the tail is removed and handed to the optional DropAction. Hit, miss and
 * turnover counters and per-entry life and hit figures are kept as well; the overall counters
 * survive resetCounters, the others do not.
 */
package com.tortavo.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**  
 * <p>类描述: LRUCache利用HashMap和双向链表实现LRU缓存
 *                         缺陷： 所有访问方法都是synchronized，'get' and 'put' methods 
 * will work as a serialized transaction queue when used 
 * in a multi-threaded way. This might cause considerable performance loss on 
 * high-load systems. 
 * 
 */
public class LRUCache<K,V> implements ICache<K,V>{

	 /**
	  * Called with each value that leaves through eviction in put, through remove, or through
	  * trimming after setCapacity.
	  */
	 public interface DropAction<V> {
		 void drop(V value);
	 }
	
	/**
	 * Maps each key to its list node; every node in this map is also linked between _head and
	 * _tail.
	 */
	private Map<K,CachedItem> _cache;
	private CachedItem _head, _tail;
	/**
	 * Inside put the map can briefly hold capacity+1 entries, until the tail is evicted.
	 */
	private int _capacity;
	DropAction<V> dropAction = null;
	
	public static <K,V> ICache<K,V> createLRUCache(int capacity) {
		return createLRUCache(capacity,null);
	}

	public static <K,V> ICache<K,V> createLRUCache(int capacity,DropAction<V> dropAction) {
		return new LRUCache<K,V>(capacity,dropAction);
	}


	/**
	 * 构造函数初始化 缓存.
	 *
	 * @param capacity 缓存容量
	 */
	private LRUCache(int capacity) {
		// The capacity also serves as the HashMap's initial size.
		_cache = new HashMap<K,CachedItem>(capacity);
		_capacity = capacity;
		_head = _tail = null;
	}
	
	private LRUCache(int capacity,DropAction<V> dropAction){
		this(capacity);
		this.dropAction = dropAction;
	}

	/**
	 * 获取当前缓存
	 *
	 * @return 当前缓存的大小
	 */
	public synchronized int size() {
		return _cache.size();
	}

	/**
	 * 判断缓存是否为空
	 *
	 * @return <code>true</code> 如果缓存为空; <code>false</code>否则
	 */
	public synchronized boolean isEmpty() {
		return _cache.isEmpty();
	}

	/**
	 * 判断缓存是否包含一个key值
	 *
	 * @param key 在测试指定的映射键
	 * @return <code>true</code>如果给定的key值在缓存中<code>false</code>否则
	 */
	public synchronized boolean containsKey(Object key) {
		return _cache.containsKey(key);
	}

	/**
	 * 判断缓存是否包含一个value值
	 *
	 * @param value value下判断映像是否的值
	 * @return <code>true</code> 如果指定的值映射到一个或多个键,<code>false</code> 否则
	 */
	public synchronized boolean containsValue(Object value) {
		// Scans every entry linearly, comparing with equals and matching null to null.
		for (CachedItem item : _cache.values()) {
			if (value == null ? item.value == null : value.equals(item.value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把item放到链表头部，该方法为private，只在同步方法中调用，
	 * 以避免任何形式的并发问题。
	 */
	private void  putItemAtHead(CachedItem item) {
		// The item becomes the new head, and in an empty list (tail null) also the tail. A caller
		// must unlink the item first if it is already in the list.
		item.previous = null;
		item.next = _head;
		if( _head != null ) _head.previous = item;
		_head = item;
		if( _tail == null) _tail=item;
	}

	/**
	 * 从链表中删除item的私有函数，只在同步方法中调用，
	 * 以避免任何形式的并发问题。
	 * @param item - installed item to be removed from collection
	 */
	private void  removeItemFromList(CachedItem item) {
		// Unlinks the item and moves _head or _tail past it; the item's own links are left
		// unchanged.
		CachedItem previous = item.previous;
		CachedItem next = item.next;
		if( previous != null ) previous.next = next;
		if( next != null ) next.previous = previous;
		if( item == _head ) _head = next;
		if( item == _tail ) _tail = previous;
	}

	/**
	 * 根据给定的key值返回value值
	 *
	 * @param key 返回值的key
	 * @return 当前key值对应的value值
	 */
	public synchronized  V get(Object key) {
		// A missing key and a key stored with a null value both return null; only the first counts
		// as a miss.
		CachedItem item = _cache.get ( key );
		if ( item == null){
			miss();
			return null;
		}
		item.entryHitCount += 1;
		hit(); // maintain counters
		// put item from the middle of the list to the beginning
		removeItemFromList(item);
		putItemAtHead(item);
		return item.value;
	}

	/**
	 * 把给定的key 值和value值放在Map中，如果已有记录，以前的数据被替代
	 *
	 * @param key 欲放入的key值
	 * @param value 欲放入的value值
	 * @return 返回给定的value值
	 */
	public synchronized  V put(K key,V value) {
		// An existing entry is counted as replaced, through turnover and its life and hit
		// statistics, and is unlinked. A new node then takes its place, so the entry's put time
		// and hit count start again.
		CachedItem item = _cache.get(key);
		if(item != null){
			beforeRemove(item);
			removeItemFromList(item);
		}
		
		item = new CachedItem(null,_head,key,value);
		item.putTime = System.currentTimeMillis();
		putItemAtHead(item);
		// 新的值需要放入缓存，那么缓存轮询次数递增
		_cache.put(key,item);
		// Every put counts as turnover, so replacing a key counts twice: once in beforeRemove and
		// once here.
		turnover();
		// 超过容量时删除最久未使用的项
		if ( _cache.size() > _capacity && _tail != null ) {
			_cache.remove(_tail.key);
			if (dropAction != null) {
				dropAction.drop(_tail.value);
			}
			removeItemFromList(_tail); // 从缓存中删除
		}
		// Returns the value just stored, not the replaced value that Map.put would return.
		return value;
	}

	/**
	 * 从缓存中删除给定的item值
	 *
	 * @param key     key值指定删除
	 * @return        返回被删除的value值
	 */
	public synchronized   V remove(Object key) {
		// A missing key returns null with no change to the counters. A present entry is counted as
		// turnover with its life and hit statistics, unlinked, and passed to dropAction.
		CachedItem item = _cache.get(key);
		_cache.remove(key);
		if(item != null) {
			if (item == _head){
				_head = item.next;
			}
			beforeRemove(item);
			removeItemFromList(item);
			if (dropAction != null) {
				dropAction.drop(item.value);
			}
		}
		return (item != null) ? item.value : null;
	}

	/**
	 * 按照给定的map把所有的值放进缓存.
	 *
	 * @param m 放入map值.
	 */
	public synchronized void putAll(Map<? extends K,? extends V> m) {
		// Each pair goes through put, so eviction and the counters apply per entry. A map larger
		// than the capacity leaves only its last capacity keys in iteration order.
		Iterator<? extends K> iter = m.keySet().iterator();
		while(iter.hasNext()) {
			K key = iter.next();
			put(key,m.get(key));
		}
	}

	/**
	 * 清空缓存
	 */
	public synchronized void clear() {
		// Drops every entry without calling dropAction or updating the statistics.
		_cache.clear();
		_head =  null;
		_tail = null;
	}

	/**
	 * 返回缓存中的Key列表
	 *
	 * @return 缓存中key集合.
	 */
	public synchronized Set<K> keySet() {
		// Returns the backing HashMap's live key view rather than a snapshot.
		return _cache.keySet();
	}

	/**
	 * 返回缓存中value集合
	 *
	 * @return 返回缓存中的value集合
	 */
	public synchronized Collection<V> values() {
		// Builds a snapshot copy in map order, not in recency order.
		List<V> result = new ArrayList<V>();
		Iterator<CachedItem> iter = _cache.values().iterator();
		while( iter.hasNext() ) {
			CachedItem i = iter.next();
			result.add( i.value );
		}
		return result;
	}

	/**
	 * 返回缓存中所有的key值和value值
	 *
	 * @return  返回key和value的Entry
	 */
	public synchronized Set<Map.Entry<K,V>> entrySet() {
		// Builds a separate HashMap so that its entries hold values rather than nodes; setValue on
		// those entries does not reach the cache.
		Map<K,V> e = new HashMap<K,V>();
		Iterator<K> i = _cache.keySet().iterator();
		while (i.hasNext()){
			K key = i.next();
			CachedItem item = _cache.get ( key );
			e.put(key, item.value);
		}
		return e.entrySet();
	}

	/**
	 * 缓存项Java Bean
	 */
	class CachedItem {
		CachedItem previous, next;
		K key;
		V value;
		/**
		 * Set by put; beforeRemove subtracts it from the current time to get the entry's life in
		 * milliseconds.
		 */
		long putTime;
		/**
		 * Counted by get, and restarted when put replaces the entry.
		 */
		long entryHitCount;

		/**
		 * 构造函数初始化属性
		 *
		 * @param previous 当前指向上一个item;
		 * @param next 当前指现在下一个item
		 * @param key 缓存对象key值
		 * @param value 缓存对象value值
		 */
		CachedItem(CachedItem previous,CachedItem next, K key,V value) {
			this.previous = previous;
			this.next = next;
			this.key = key;
			this.value = value;
		}
	}

	public int getCapacity() {
		return _capacity;
	}

	/**
	 * Lowering the capacity evicts from the tail at once. Each eviction goes through remove, so
	 * dropAction and the statistics apply.
	 */
	public synchronized void setCapacity(int capacity) {
		_capacity = capacity;
		trimToCapacity();
	}

	/**
	 * Gives the same value as size, but without taking the lock.
	 */
	public int getCurrentSize(){
		return _cache.size();
	}

	public double getOverallHitRate(){
		double total = ((double) overallHitCount + (double) overallMissCount);
		// With no lookups yet the rate is 1.0; for example, 3 hits and 1 miss give 0.75.
		if (total == 0.0) return 1.0;
		return ((double) overallHitCount) / total;
	}

	public double getOverallTurnoverRate(){
		// Turnovers per minute since creation, computed in long arithmetic before widening. For
		// example, 120 turnovers over 90000 ms gives 120*60000/90000 = 80. Under 1 ms counts as 1 ms.
		return overallTurnoverCount * 60000L / Math.max(1L, System.currentTimeMillis() - createdTime);
	}

	/**
	 * Computed like getOverallHitRate, but from the counters that resetCounters clears.
	 */
	public double getHitRate(){
		double total = ((double) hitCount + (double) missCount);
		if (total == 0.0) return 1.0;
		return ((double) hitCount) / total;
	}

	/**
	 * Leaves the overall counters and the creation time untouched, so the overall rates span the
	 * cache's whole life.
	 */
	public void resetCounters() {
		hitCount = 0;
		missCount = 0;
		turnoverCount =0;
		minEntryHits = 0;
		maxEntryHits = 0;
		averageEntryHits = 0;
		minEntryLife = 0;
		maxEntryLife =0;
		averageEntryLife =0;
	}

	/**
	 * 删除最久未使用的项，直到缓存大小不超过容量
	 */
	private void trimToCapacity() {
		// remove always takes the tail off the list, so each pass of the loop shrinks the map by
		// one.
		if (_tail != null) {
			while (_cache.size() > _capacity) {
				remove(_tail.key);
			}
		}
	}

	/**
	 * The start of the period that getOverallTurnoverRate divides by.
	 */
	private long createdTime = System.currentTimeMillis();
	private long overallHitCount;
	private long overallMissCount;
	private long overallTurnoverCount;
	private long hitCount;
	private long missCount;
	private long turnoverCount;
	private long minEntryLife;
	private long maxEntryLife;
	private long averageEntryLife;
	private long minEntryHits;
	private long maxEntryHits;
	private long averageEntryHits;

	void hit() {
		hitCount++;
		overallHitCount++;
		// If a counter overflows past the long range, all resettable counters restart from zero,
		// while the overall count is zeroed on its own.
		if (hitCount < 0){
			resetCounters();
		}
		if (overallHitCount < 0){
			overallHitCount=0;
		}
	}

	void miss() {
		missCount++;
		overallMissCount++;
		if (missCount < 0){
			resetCounters();
		}
		if (overallMissCount < 0){
			overallMissCount=0;
		}
	}

	/**
	 * 在删除数据之前，更新对应的计数记录，
	 * 应在调用removeItemFromList之前调用
	 */
	void beforeRemove(CachedItem item) {
		// Counts the removal as turnover and folds the entry's life (current time minus putTime)
		// and its hit count into the statistics.
		turnover();
		updateCounters(System.currentTimeMillis() - item.putTime,item.entryHitCount);
	}

	void turnover() {
		turnoverCount++;
		overallTurnoverCount++;
		if (turnoverCount < 0){
			resetCounters();
		}
	}

	void updateCounters ( long lifeTime, long entryHitCount ) {
		// A zero marks the minimum as unset, so a real zero is replaced by the next value. The
		// averages are running halves that weight recent entries: lives of 100 then 300 give 200,
		// and a further 500 gives 350.
		if ( lifeTime < minEntryLife || minEntryLife == 0 ) minEntryLife = lifeTime;
		if ( lifeTime > maxEntryLife ) maxEntryLife = lifeTime;
		if ( averageEntryLife == 0 ) averageEntryLife = lifeTime;
		else averageEntryLife = ( averageEntryLife+lifeTime ) / 2;

		if ( entryHitCount < minEntryHits || minEntryHits == 0 ) minEntryHits = entryHitCount;
		if ( entryHitCount > maxEntryHits ) maxEntryHits = entryHitCount;
		if ( averageEntryHits == 0 ) averageEntryHits = entryHitCount;
		else averageEntryHits = ( averageEntryHits+entryHitCount ) / 2;
	}

	public long getHitCount(){
		return hitCount;
	}

	public long getAverageEntryHits(){
		return averageEntryHits;
	}

	public long getAverageEntryLife(){
		return averageEntryLife;
	}

	public long getMaxEntryHits(){
		return maxEntryHits;
	}

	public long getMaxEntryLife(){
		return maxEntryLife;
	}

	public long getMinEntryHits(){
		return minEntryHits;
	}

	public long getMinEntryLife(){
		return minEntryLife;
	}

	public long getTurnoverCount(){
		return turnoverCount;
	}
}
