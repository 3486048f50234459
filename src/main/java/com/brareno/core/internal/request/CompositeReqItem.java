package com.brareno.core.internal.request;

import java.util.Map;

/**
 * One request inside a composite request; its result is answered under id.
 */
public class CompositeReqItem {
	final String id;
	final UrlRequest<?, ?> request;
	final Map<String, Object> params;

	public CompositeReqItem(final String id, final UrlRequest<?, ?> request, final Map<String, Object> params) {
		this.id = id;
		this.request = request;
		this.params = params;
	}
}
