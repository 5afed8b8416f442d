package com.ibm.wsc.core.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded map for the static caches shared by all requests: once full, the
 * eldest entry makes room. Null values are kept.
 */
public class WSCSimpleCache<K, V> {

	private final Map<K, V> map;

	public WSCSimpleCache(final int max) {
		map = Collections.synchronizedMap(new LinkedHashMap<K, V>() {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > max;
			}
		});
	}

	public V get(Object key) {
		return map.get(key);
	}

	public V put(K key, V value) {
		return map.put(key, value);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public void clear() {
		map.clear();
	}
}
