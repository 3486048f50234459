/*
 * Opens the partner's sign-in page in a dialog. The service address comes from serviceUrl, which
 * this class and the API calls both read at each use.
 */
package com.aldanex.connect;

import android.app.Activity;
import android.net.Uri;

/**
 * Signs a member in at the partner's service: its authorize page answers with a redirect to the
 * callback address, which carries the token. The system property aldanex.connect.url points it
 * at another service.
 */
public class AldanexConnector {
	static final String CALLBACK_URL = "http://connect-service.example/mobile/externs/PARTNER/callback";
	private static final String DEFAULT_URL = "https://connect.aldanex.example";
	private static final AldanexConnector instance = new AldanexConnector();

	public static AldanexConnector getInstance() {
		return instance;
	}

	static String serviceUrl() {
		return System.getProperty("aldanex.connect.url", DEFAULT_URL);
	}

	public void authorize(final Activity activity, final AldanexConnectorAuthListener listener) {
		new AldanexConnectorDialog(activity,
				serviceUrl() + "/oauth2/authorize?response_type=token&redirect_uri=" + Uri.encode(CALLBACK_URL), listener).show();
	}
}
