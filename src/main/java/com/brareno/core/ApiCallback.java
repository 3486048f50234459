/*
 * Receives an SDK call's outcome: a value, a failure, or a refusal because its task is already
 * running.
 */
package com.brareno.core;

/**
 * Receives the outcome of an SDK call on the handler's thread.
 */
public interface ApiCallback<T> {
	void onPrepare();

	void onSuccess(T value);

	void onError(Throwable t);

	/** The same task was already running, so this call was not started. */
	void onAlreadyRunning();
}
