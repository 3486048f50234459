/*
 * Sends a GET with the member's token to a path on the partner's service, on a new thread for each
 * call, and hands the body back on the main thread. isAdult and cancelPermission each wrap their
 * listener in an Answer. call then does the request, choosing onAnswer for status 200 and onError
 * for anything else.
 */
package com.aldanex.connect;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls the partner's API with a member's token, on a background thread; the listeners hear the
 * answer on the main thread.
 */
public final class AldanexConnectorAPICall {
	public interface AldanexAdultAuthListener {
		void onError(Throwable e, String response);

		void onComplete(boolean result);
	}

	public interface AldanexAgreementCancelListener {
		void onError(Throwable e, String response);

		void onComplete();
	}

	private interface Answer {
		void onAnswer(String body);

		void onError(Throwable e, String body);
	}

	private AldanexConnectorAPICall() {
	}

	/** Asks whether the token's member is an adult: the service answers "true" or "false". */
	public static void isAdult(final String token, final AldanexAdultAuthListener listener) {
		call("/api/adult", token, new Answer() {
			@Override
			public void onAnswer(final String body) {
				// parseBoolean ignores case, so "true" and "TRUE\n" give true; any other body,
				// such as "yes", gives false.
				listener.onComplete(Boolean.parseBoolean(body.trim()));
			}

			@Override
			public void onError(final Throwable e, final String body) {
				listener.onError(e, body);
			}
		});
	}

	/** Takes back the permission the member gave the platform with this token. */
	public static void cancelPermission(final String token, final AldanexAgreementCancelListener listener) {
		call("/api/revoke", token, new Answer() {
			@Override
			public void onAnswer(final String body) {
				listener.onComplete();
			}

			@Override
			public void onError(final Throwable e, final String body) {
				listener.onError(e, body);
			}
		});
	}

	private static void call(final String path, final String token, final Answer answer) {
		// Both outcomes are posted through this handler, so the listeners always run on the main
		// thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					final HttpURLConnection conn = (HttpURLConnection) new URL(AldanexConnector.serviceUrl() + path
							+ "?access_token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
					final int status = conn.getResponseCode();
					// getErrorStream can be null when the server sent no body; that case becomes
					// an empty string.
					final InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : read(in);
					if (status != 200) {
						// Thrown after the body is read, so the catch below still passes the error
						// body (say, for HTTP 500) on to onError.
						throw new IOException("HTTP " + status);
					}
					// Copied into final locals because body is reassigned, and the anonymous
					// Runnables can capture only final variables.
					final String ok = body;
					main.post(new Runnable() {
						@Override
						public void run() {
							answer.onAnswer(ok);
						}
					});
				} catch (final IOException e) {
					// Null when the failure came before any body was read, such as a refused
					// connection.
					final String failed = body;
					main.post(new Runnable() {
						@Override
						public void run() {
							answer.onError(e, failed);
						}
					});
				}
			}
		}).start();
	}

	private static String read(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		// Reads in 4096-byte blocks, closes the stream, then decodes the bytes as UTF-8.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
