/*
 * Lets callers such as the example's Result override only onSuccess and onError; the other events
 * are dropped.
 */
package com.brareno.core;

/**
 * An ApiCallback whose methods do nothing; override the ones you need.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {
	public ApiCallbackAdapter() {
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(final T value) {
	}

	@Override
	public void onError(final Throwable t) {
	}

	@Override
	public void onAlreadyRunning() {
	}
}
