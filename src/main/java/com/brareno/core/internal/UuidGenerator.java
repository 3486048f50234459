/*
 * Each call returns a new random version 4 UUID in its 36-character text form.
 */
package com.brareno.core.internal;

import android.content.Context;

import java.util.UUID;

/**
 * Makes the random part of the device id.
 */
public final class UuidGenerator {
	private UuidGenerator() {
	}

	public static String generate(final Context ctx) {
		return UUID.randomUUID().toString();
	}
}
