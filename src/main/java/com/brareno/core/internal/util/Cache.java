package com.brareno.core.internal.util;

import com.brareno.core.internal.PPCore;

import java.io.File;

/**
 * The image cache, a folder in the app's cache dir. A file is named by the hash of its address.
 */
public final class Cache {
	/** Images older than this are dropped by cleanup. */
	static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private Cache() {
	}

	static File dir() {
		final File dir = new File(PPCore.getInstance().getCtx().getCacheDir(), "pp_images");
		dir.mkdirs();
		return dir;
	}

	/** Where the image served from url is kept. */
	public static File file(final String url) {
		return new File(dir(), Util.sha1(url));
	}

	/** Deletes the cached images that are older than MAX_AGE_MILLIS. */
	public static void cleanup() {
		final File[] files = dir().listFiles();
		if (files == null) {
			return;
		}
		final long oldest = System.currentTimeMillis() - MAX_AGE_MILLIS;
		for (final File f : files) {
			if (f.lastModified() < oldest) {
				f.delete();
			}
		}
	}
}
