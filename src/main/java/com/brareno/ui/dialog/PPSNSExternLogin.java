/*
 * Builds a register callback that closes an SNS sign-in activity once PPCore.externLogin answers.
 * Success and failure share one finish path that differs only in the result code, and the result
 * intent always names the network.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.SnsService;

/**
 * Ends an SNS sign-in screen with the outcome of PPCore.externLogin.
 */
public final class PPSNSExternLogin {
	private PPSNSExternLogin() {
	}

	/**
	 * A callback that finishes activity: RESULT_OK once signed in, canceled on failure; the
	 * result carries the network under "SNS".
	 */
	public static ApiCallback<RegisterResult> newRegisterCallbackInstance(final String sns, final String token,
			final String secret, final Activity activity) {
		return new ApiCallbackAdapter<RegisterResult>() {
			@Override
			public void onSuccess(final RegisterResult value) {
				// The RegisterResult itself is not passed on; only the result code tells the
				// caller what happened.
				finish(Activity.RESULT_OK);
			}

			@Override
			public void onError(final Throwable t) {
				finish(Activity.RESULT_CANCELED);
			}

			// SnsService.valueOf throws IllegalArgumentException when sns names no constant, and
			// that happens before setResult or finish, so the activity stays open in that case.
			private void finish(final int resultCode) {
				final Intent data = new Intent();
				data.putExtra("SNS", SnsService.valueOf(sns));
				activity.setResult(resultCode, data);
				activity.finish();
			}
		};
	}
}
