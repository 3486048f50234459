/*
 * Maps the platform's numeric result codes to constants; ApiFailException carries one of them.
 */
package com.brareno.core;

/**
 * Result codes of the platform API; code is the number on the wire.
 */
public enum ErrorCode {
	API_OK(0),
	API_ERR_UNKNOWN(-1),
	API_ERR_INVALID_PARAM(100),
	API_ERR_NOT_FOUND(101),
	API_ERR_NOT_LOGGED_IN(102),
	API_ERR_TOKEN_EXPIRED(103),
	API_ERR_PERMISSION_DENIED(104),
	API_ERR_AUTH_FAILED(200),
	API_ERR_AUTH_NEED_PASSWORD(201),
	API_ERR_AUTH_REGISTER_REQUIRE(202),
	API_ERR_DUPLICATE_EMAIL(203),
	API_ERR_DUPLICATE_NICKNAME(204),
	API_ERR_WRONG_PASSWORD(205),
	API_ERR_NOT_ADULT(206),
	API_ERR_ALREADY_DONE(300),
	API_ERR_NOT_ENOUGH_BALANCE(400),
	API_ERR_PAYMENT_NOT_VERIFIED(401);

	public final int code;

	ErrorCode(final int code) {
		this.code = code;
	}

	/** The constant for a wire code; API_ERR_UNKNOWN for a code this SDK does not know. */
	public static ErrorCode fromCode(final int code) {
		// A linear search over values(): fromCode(203) gives API_ERR_DUPLICATE_EMAIL, while an
		// unknown code such as 999 and the code -1 both give API_ERR_UNKNOWN.
		for (final ErrorCode c : values()) {
			if (c.code == code) {
				return c;
			}
		}
		return API_ERR_UNKNOWN;
	}
}
