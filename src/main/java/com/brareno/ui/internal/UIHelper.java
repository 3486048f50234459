/*
 * Small activity helpers: reading the current screen orientation and building a loading spinner.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.ProgressDialog;

public final class UIHelper {
	private UIHelper() {
	}

	/** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
	public static int getScreenOrientation(final Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	/** A spinner with the given message, not yet shown. */
	public static ProgressDialog getLoadingDiag(final Activity activity, final int messageId) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(messageId));
		// Not cancelable, so the back key cannot close it; the caller must show it and dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
