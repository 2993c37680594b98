/* Stand-in for the platform's CacheUtils: named hashes kept in memory (the platform used a cache server). */
package com.ixvera.framework.cache.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtils {

	private static final Map<String, Map<String, Object>> HASHES = new ConcurrentHashMap<String, Map<String, Object>>();

	public static Object getHash(String cacheName, String key) {
		Map<String, Object> hash = HASHES.get(cacheName);
		return hash == null ? null : hash.get(key);
	}

	public static void putHash(String cacheName, String key, Object value) {
		HASHES.computeIfAbsent(cacheName, k -> new ConcurrentHashMap<String, Object>()).put(key, value);
	}

	public static void removeHash(String cacheName, String key) {
		Map<String, Object> hash = HASHES.get(cacheName);
		if (hash != null) {
			hash.remove(key);
		}
	}
}
