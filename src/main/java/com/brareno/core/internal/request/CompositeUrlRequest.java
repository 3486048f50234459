package com.brareno.core.internal.request;

import com.brareno.core.exception.PPException;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Several requests sent in one round trip. The body is JSON:
 * {"method": "GET", "items": [{"id": ..., "path": ..., "params": {...}}]}, and the result holds
 * each item's answer under its id. One failed item fails the whole.
 */
public class CompositeUrlRequest extends UrlRequest<Map<String, CompositeRespItem>, String> {
	private final List<CompositeReqItem> items;
	private final HttpMethod method;

	public CompositeUrlRequest(final HttpMethod method) {
		this(new ArrayList<CompositeReqItem>(), method);
	}

	public CompositeUrlRequest(final List<CompositeReqItem> items, final HttpMethod method) {
		super("/composite");
		this.items = items;
		this.method = method;
	}

	public void addReqItem(final CompositeReqItem item) {
		items.add(item);
	}

	@Override
	protected String getContentType() {
		return "application/json; charset=UTF-8";
	}

	@Override
	protected byte[] encode(final Map<String, Object> unused) {
		final JsonArray array = new JsonArray();
		for (final CompositeReqItem item : items) {
			final JsonObject params = new JsonObject();
			if (item.params != null) {
				for (final Map.Entry<String, Object> e : item.params.entrySet()) {
					if (e.getValue() != null) {
						params.addProperty(e.getKey(), String.valueOf(e.getValue()));
					}
				}
			}
			final JsonObject o = new JsonObject();
			o.addProperty("id", item.id);
			o.addProperty("path", item.request.getRawUrl());
			o.add("params", params);
			array.add(o);
		}
		final JsonObject body = new JsonObject();
		body.addProperty("method", method.name());
		body.add("items", array);
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Map<String, CompositeRespItem> parse(final JsonElement result) throws PPException, JSONException {
		final Map<String, CompositeRespItem> answers = new HashMap<String, CompositeRespItem>();
		final JsonObject all = result.getAsJsonObject();
		for (final CompositeReqItem item : items) {
			final JsonResult answer = Util.getGson().fromJson(all.get(item.id), JsonResult.class);
			final Object value = item.request.parse(RequestProcessor.check(answer));
			answers.put(item.id, new CompositeRespItem(item.id, value));
		}
		return answers;
	}
}
