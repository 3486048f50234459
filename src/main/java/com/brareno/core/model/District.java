package com.brareno.core.model;

/**
 * A district or county.
 */
public class District {
	private long districtSrl;
	private String name;

	public long getDistrictSrl() {
		return districtSrl;
	}

	public String getName() {
		return name;
	}
}
