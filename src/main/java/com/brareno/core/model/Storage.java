package com.brareno.core.model;

/**
 * A value kept in cloud storage.
 */
public class Storage {
	/** Namespaces of the storage; the first is the default one. */
	public enum StorageType {
		PRIVATE, PUBLIC
	}

	private String key;
	private String data;

	public String getKey() {
		return key;
	}

	public String getData() {
		return data;
	}
}
