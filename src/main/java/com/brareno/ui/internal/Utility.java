/*
 * Reads a string resource by id and turns Resources.NotFoundException into an empty string, so a
 * missing id never throws here.
 */
package com.brareno.ui.internal;

import android.content.res.Resources;

public final class Utility {
	private Utility() {
	}

	/** The string resource id, or "" when the app does not hold it. */
	public static String getResourceSafely(final Resources res, final int id) {
		try {
			return res.getString(id);
		} catch (final Resources.NotFoundException e) {
			return "";
		}
	}
}
