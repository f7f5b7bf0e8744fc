package com.bm.shushi.http;

import java.io.File;
import java.util.HashMap;

/**
 * JSON cache kept as files under one folder; one instance per folder.
 */
public class DataCache {
	private static HashMap<String, DataCache> caches = new HashMap<String, DataCache>();
	private final File dir;

	private DataCache(File dir) {
		this.dir = dir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static synchronized DataCache get(File dir) {
		DataCache cache = caches.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new DataCache(dir);
			caches.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}
}
