/*
 * The common supertype, so callers can catch every SDK failure with a single catch clause.
 */
package com.brareno.core.exception;

/**
 * The base of every failure the SDK reports.
 */
public class PPException extends Exception {
	public PPException() {
	}

	public PPException(final String message) {
		super(message);
	}

	public PPException(final Throwable cause) {
		super(cause);
	}
}
