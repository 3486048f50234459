/*
 * Carries the result code and any error parameters from a failed answer; the message is the code's
 * constant name, such as API_ERR_WRONG_PASSWORD.
 */
package com.brareno.core.exception;

import com.brareno.core.ErrorCode;
import com.brareno.core.internal.request.dto.JsonResult;

import java.util.Map;

/**
 * The server answered with a result code other than success.
 */
public class ApiFailException extends PPException {
	public final ErrorCode resultCode;
	public final Map<String, String> errorParams;

	public ApiFailException(final JsonResult result) {
		super(result.getResultCode().name());
		this.resultCode = result.getResultCode();
		this.errorParams = result.getErrorParams();
	}
}
