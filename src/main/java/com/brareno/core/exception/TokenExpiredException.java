/*
 * Carries no message or cause; the type alone tells callers that the token has ended.
 */
package com.brareno.core.exception;

/**
 * The access token the request carried has ended; the session is over.
 */
public class TokenExpiredException extends PPException {
	public TokenExpiredException() {
	}
}
