package com.brareno.stub;

/**
 * Stand-in platform server: answers one request path. The returned object is the result,
 * written as JSON.
 */
public interface Handler {
	Object handle(Call call) throws Failure;
}
