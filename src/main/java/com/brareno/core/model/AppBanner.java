package com.brareno.core.model;

/**
 * A promotion banner.
 */
public class AppBanner {
	private long bannerId;
	private String imageUrl;
	private String linkUrl;

	public long getBannerId() {
		return bannerId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
