package com.brareno.core.model;

import java.util.List;

/**
 * One page of a longer list.
 */
public class PagingList<T> {
	private int page;
	private int total;
	private List<T> list;

	public int getPage() {
		return page;
	}

	/** How many items the whole list holds. */
	public int getTotal() {
		return total;
	}

	public List<T> getList() {
		return list;
	}
}
