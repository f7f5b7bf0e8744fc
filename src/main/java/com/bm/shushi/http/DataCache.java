package com.bm.shushi.http;

import java.io.File;

/**
 * JSON cache kept as files under one folder.
 */
public class DataCache {
	private final File dir;

	private DataCache(File dir) {
		this.dir = dir;
		// Creates the folder and any missing parents. Each get makes a new instance.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static DataCache get(File dir) {
		return new DataCache(dir);
	}
}
