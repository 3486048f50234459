package com.brareno.stub;

import com.brareno.core.ErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in platform server: a request that the server refuses, with its result code and error
 * params.
 */
public class Failure extends Exception {
	final ErrorCode code;
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public Failure(final ErrorCode code, final String... kv) {
		super(code.name());
		this.code = code;
		for (int i = 0; i + 1 < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
	}
}
