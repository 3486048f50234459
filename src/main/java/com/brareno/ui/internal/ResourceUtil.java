/*
 * Turns a resource type and name into an int id by reflection on the generated R class.
 */
package com.brareno.ui.internal;

/**
 * Looks up the SDK's resource ids by name in the R class that aapt makes.
 */
public final class ResourceUtil {
	static final String R_CLASS = "com.brareno.R";

	private ResourceUtil() {
	}

	public static int get_string(final String name) {
		return get("string", name);
	}

	public static int get_drawable(final String name) {
		return get("drawable", name);
	}

	private static int get(final String type, final String name) {
		try {
			// For example, get_string("ok") reads the static field com.brareno.R$string.ok;
			// getInt(null) works because R fields are static.
			return Class.forName(R_CLASS + "$" + type).getField(name).getInt(null);
		} catch (final ReflectiveOperationException e) {
			// A missing class or field, or one that cannot be read, becomes an
			// IllegalArgumentException naming the type and name.
			throw new IllegalArgumentException("no " + type + " resource " + name, e);
		}
	}
}
