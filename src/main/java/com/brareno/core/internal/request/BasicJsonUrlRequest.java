package com.brareno.core.internal.request;

import com.brareno.core.internal.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * A form request whose result is JSON decoded with Gson into resultType.
 */
public class BasicJsonUrlRequest<T> extends UrlRequest<T, String> {
	private final Type resultType;

	public BasicJsonUrlRequest(final String rawUrl, final Type resultType) {
		super(rawUrl);
		this.resultType = resultType;
	}

	static <T> BasicJsonUrlRequest<T> of(final String path, final Class<T> type) {
		return new BasicJsonUrlRequest<T>(path, type);
	}

	static <T> BasicJsonUrlRequest<T> of(final String path, final TypeToken<T> type) {
		return new BasicJsonUrlRequest<T>(path, type.getType());
	}

	@Override
	protected T parse(final JsonElement result) throws JSONException {
		try {
			return Util.getGson().fromJson(result, resultType);
		} catch (final JsonParseException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
