/*
 * Describes one terms page as three string resource ids, so it can be passed whole in an intent
 * extra.
 */
package com.brareno.ui.internal;

import java.io.Serializable;

/**
 * A page of the terms: string resource ids of its title, its long title and its address.
 */
public class EulaLinkItem implements Serializable {
	/**
	 * Being Serializable is what lets PPEula read the item with getSerializableExtra.
	 */
	private static final long serialVersionUID = 1L;

	public final int titleId;
	public final int longTitleId;
	public final int urlId;

	/**
	 * The two-argument form reuses the short title as the long title, so PPEula then shows the
	 * same text.
	 */
	public EulaLinkItem(final int titleId, final int urlId) {
		this(titleId, titleId, urlId);
	}

	public EulaLinkItem(final int titleId, final int longTitleId, final int urlId) {
		this.titleId = titleId;
		this.longTitleId = longTitleId;
		this.urlId = urlId;
	}
}
