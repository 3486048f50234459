/*
 * statusLine doubles as the message. A null cause leaves the cause unset instead of calling
 * initCause.
 */
package com.brareno.core.exception;

/**
 * The HTTP exchange failed: no answer, or a status other than 200.
 */
public class RequestFailException extends PPException {
	public final String statusLine;

	public RequestFailException(final String statusLine, final Throwable cause) {
		super(statusLine);
		this.statusLine = statusLine;
		if (cause != null) {
			initCause(cause);
		}
	}
}
