/*
 * Reads an EulaLinkItem from the starting intent, titles the screen with its long title and loads
 * the item's address resource in a full-screen WebView.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.brareno.ui.internal.EulaLinkItem;

/**
 * Shows one page of the terms. Leaving it gives RESULT_OK with the partner token it was handed,
 * under "pmangtoken", so that the sign-in screen can go on.
 */
public class PPEula extends PPBaseActivity {
	/**
	 * Package-visible so other screens in this package can build the starting intent with the same
	 * keys.
	 */
	static final String EXTRA_ITEM = "eula_item";
	static final String EXTRA_TOKEN = "pmangtoken";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EulaLinkItem item = (EulaLinkItem) getIntent().getSerializableExtra(EXTRA_ITEM);
		setTitle(item.longTitleId);
		final WebView web = new WebView(this);
		web.loadUrl(getString(item.urlId));
		setContentView(web);
		final Intent result = new Intent();
		result.putExtra(EXTRA_TOKEN, getIntent().getStringExtra(EXTRA_TOKEN));
		// The result is set already in onCreate, so every way of leaving, the back key included,
		// returns RESULT_OK with the token copied through unchanged.
		setResult(RESULT_OK, result);
	}
}
