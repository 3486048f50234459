package com.brareno.core.internal.request.dto;

import com.brareno.core.ErrorCode;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer: {"code": 0, "result": ..., "error_params": {...}}; code 0 is success.
 */
public class JsonResult {
	private int code;
	private JsonElement result;
	private Map<String, String> errorParams;

	public JsonResult(final ErrorCode code) {
		this.code = code.code;
	}

	public ErrorCode getResultCode() {
		return ErrorCode.fromCode(code);
	}

	public JsonElement getResult() {
		return result;
	}

	public Map<String, String> getErrorParams() {
		return errorParams != null ? errorParams : new HashMap<String, String>();
	}
}
