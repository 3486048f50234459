/*
 * Copies a local image file into the cache under its address, so that a later lookup of that
 * address finds it.
 */
package com.brareno.core.internal;

import android.util.Log;

import com.brareno.core.internal.util.Cache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Keeps images in the SDK's image cache, under the address they are served from.
 */
public final class ImageGetter {
	private ImageGetter() {
	}

	/** Copies img into the cache as the image of url, so it need not be fetched again. */
	public static void putProfileImage(final File img, final String url) {
		// Without an address there is no cache entry to fill, so nothing is copied.
		if (url == null) {
			return;
		}
		try {
			Files.copy(img.toPath(), Cache.file(url).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			// Failures are only logged; the caller is never told.
			Log.w("pplus", "caching profile image failed", e);
		}
	}
}
