/*
 * Pairs a stored value with its row id. The constructor is package-private, so only the db package
 * makes records.
 */
package com.brareno.core.internal.db;

/**
 * A row kept in the local database: its id and the value stored in it.
 */
public class DbRecord<T> {
	private final long id;
	private final T value;

	DbRecord(final long id, final T value) {
		this.id = id;
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public T getValue() {
		return value;
	}
}
