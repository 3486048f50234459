/*
 * A PPException subtype that can wrap the failure behind it as its cause.
 */
package com.brareno.core.exception;

public class TimeoutException extends PPException {
	public TimeoutException() {
	}

	public TimeoutException(final Throwable cause) {
		super(cause);
	}
}
