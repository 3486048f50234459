package com.brareno.core.internal.request;

import com.brareno.core.exception.PPException;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;

/**
 * A request of the platform API: the path it is sent to, how its parameters are written and how
 * the result is read. Resp is what the server answers with before it is decoded.
 */
public abstract class UrlRequest<Result, Resp> {
	private final String rawUrl;

	protected UrlRequest(final String rawUrl) {
		this.rawUrl = rawUrl;
	}

	/** The path below the server's address; it also names the request's task. */
	public String getRawUrl() {
		return rawUrl;
	}

	protected String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Writes the parameters as a form; null values are left out. */
	protected byte[] encode(final Map<String, Object> params) throws PPException {
		return formEncode(params).getBytes(StandardCharsets.UTF_8);
	}

	/** Decodes the result field of the server's answer. */
	protected abstract Result parse(JsonElement result) throws PPException, JSONException;

	static String formEncode(final Map<String, Object> params) {
		final StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (final Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(String.valueOf(e.getValue())));
			}
		}
		return sb.toString();
	}

	private static String urlEncode(final String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
