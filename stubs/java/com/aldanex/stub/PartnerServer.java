package com.aldanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the partner's sign-in service, which cannot be had here, on a loopback port. Its
 * authorize page answers as after the user's choice: user=NAME signs in one of the users added
 * here, deny=1 declines (OAUTH2.200); either way a redirect to redirect_uri with the token or the
 * error in the fragment. A user gets the same token on every sign-in until /api/revoke takes it
 * back. It keeps the tokens it issued, with whether their user is an adult, for /api/adult.
 */
public class PartnerServer {
	private final Map<String, Boolean> users = new HashMap<>();
	private final Map<String, Boolean> tokens = new HashMap<>();
	private final Map<String, String> issued = new HashMap<>();
	private final Set<String> revoked = new HashSet<>();
	private HttpServer http;

	public PartnerServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void addUser(final String name, final boolean adult) {
		users.put(name, adult);
	}

	/** Whether the token's permission was revoked. */
	public synchronized boolean revoked(final String token) {
		return revoked.contains(token);
	}

	private synchronized void serve(final HttpExchange ex) throws IOException {
		final Map<String, String> q = new HashMap<>();
		final String query = ex.getRequestURI().getRawQuery();
		for (final String pair : query == null ? new String[0] : query.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		final String path = ex.getRequestURI().getPath();
		String token = q.get("access_token");
		int status = 200;
		String body = "";
		if (path.equals("/oauth2/authorize")) {
			final Boolean adult = users.get(q.get("user"));
			final String answer;
			if (q.containsKey("deny")) {
				answer = "error=access_denied&error_code=OAUTH2.200";
			} else if (adult == null) {
				answer = "error=invalid_user&error_code=OAUTH2.300";
			} else {
				token = issued.computeIfAbsent(q.get("user"), u -> UUID.randomUUID().toString());
				tokens.put(token, adult);
				answer = "access_token=" + token + "&token_type=bearer&expires_in=3600";
			}
			ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "#" + answer);
			status = q.containsKey("redirect_uri") ? 302 : 400;
		} else if (!tokens.containsKey(token)) {
			status = 401;
		} else if (path.equals("/api/adult")) {
			body = tokens.get(token).toString();
		} else if (path.equals("/api/revoke")) {
			tokens.remove(token);
			issued.values().remove(token);
			revoked.add(token);
			body = "ok";
		} else {
			status = 404;
		}
		final byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
