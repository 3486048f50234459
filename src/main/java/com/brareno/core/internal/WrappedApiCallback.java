/*
 * Subclasses override one event, act on it, and can pass it on through super or getOriginal.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

/**
 * Wraps the caller's callback so that the SDK can act on a result first. By default each event
 * goes on to the caller's callback; a result of type R is handed on as T.
 */
public class WrappedApiCallback<T, R> implements ApiCallback<R> {
	private final ApiCallback<T> original;

	public WrappedApiCallback(final ApiCallback<T> original) {
		this.original = original;
	}

	ApiCallback<T> getOriginal() {
		return original;
	}

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(final R value) {
		// The cast is unchecked and erased, so it never fails here; a value that is not a T fails
		// only where the caller's callback uses it.
		original.onSuccess((T) value);
	}

	@Override
	public void onError(final Throwable t) {
		original.onError(t);
	}

	@Override
	public void onAlreadyRunning() {
		original.onAlreadyRunning();
	}
}
