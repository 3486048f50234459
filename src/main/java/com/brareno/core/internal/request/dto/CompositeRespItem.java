package com.brareno.core.internal.request.dto;

/**
 * The decoded result of one item of a composite request.
 */
public class CompositeRespItem {
	private final String id;
	private final Object resultObject;

	public CompositeRespItem(final String id, final Object resultObject) {
		this.id = id;
		this.resultObject = resultObject;
	}

	public String getId() {
		return id;
	}

	public Object getResultObject() {
		return resultObject;
	}
}
