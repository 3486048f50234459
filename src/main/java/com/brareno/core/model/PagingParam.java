package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Which page of a list to fetch: page counts from 1.
 */
public class PagingParam {
	private final int page;
	private final int size;

	public PagingParam(final int page, final int size) {
		this.page = page;
		this.size = size;
	}

	public Map<String, Object> toMap() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", size);
		return map;
	}
}
