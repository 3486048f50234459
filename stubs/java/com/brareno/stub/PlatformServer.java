package com.brareno.stub;

import com.brareno.core.ErrorCode;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * A stand-in for the game platform's API server, which cannot be had here. It keeps its state in
 * memory and answers the SDK's requests from it on a loopback port: a form POST to a request's
 * path, or a JSON composite request to /composite; the access token comes in the X-PP-Token
 * header. Each answer is {"code": 0, "result": ...}, or a failure's code and error params.
 * Handlers are a table of paths, filled in by the *Handlers classes of each area.
 */
public class PlatformServer {
	/** Where a member's profile image is served, by member id. */
	static final String PROFILE_IMAGES = "/member/profile_image/";
	static final Gson GSON = new GsonBuilder().serializeNulls()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	final Map<String, Long> tokens = new HashMap<String, Long>();
	/** The app each session's sign-in named. */
	final Map<String, Long> tokenApps = new HashMap<String, Long>();
	final Set<String> endedTokens = new HashSet<String>();
	/** The member that last signed in on each device (udid). */
	final Map<String, Long> deviceMembers = new HashMap<String, Long>();
	/** App titles by app id, as the catalogue gives them. */
	final Map<Long, String> appTitles = new HashMap<Long, String>();
	/** The apps that only adults may play. */
	final Set<Long> adultApps = new HashSet<Long>();
	/** Mail the server sent, by address: the last one alone. */
	final Map<String, String> mailbox = new HashMap<String, String>();
	/** The stores and payment gateways. */
	public final Billing billing = new Billing();
	private long nextId = 1000;
	private HttpServer http;

	public PlatformServer() {
		SignInHandlers.register(this);
		SocialHandlers.register(this);
		ScoreHandlers.register(this);
		CatalogueHandlers.register(this);
		SnsHandlers.register(this);
		ShopHandlers.register(this);
	}

	/** Starts on a free loopback port. */
	public PlatformServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		http.createContext(PROFILE_IMAGES, this::image);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Ends a session on the server's side, as when it times out. */
	public synchronized void expireToken(final String token) {
		endedTokens.add(token);
	}

	/** The last mail the server sent to address, or null. */
	public synchronized String mailTo(final String address) {
		return mailbox.get(address);
	}

	String appTitle(final long appId) {
		final String title = appTitles.get(appId);
		return title != null ? title : "App " + appId;
	}

	static Map<String, Object> map(final Object... kv) {
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	void on(final String path, final Handler handler) {
		handlers.put(path, handler);
	}

	synchronized Account newAccount() {
		final Account a = new Account(nextId++);
		a.profileImgUrl = url() + PROFILE_IMAGES + a.id;
		accounts.put(a.id, a);
		return a;
	}

	/** The member with this id. */
	Account account(final long id) throws Failure {
		final Account a = accounts.get(id);
		if (a == null) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "member_id", String.valueOf(id));
		}
		return a;
	}

	/** Starts a session for the member in the app and gives its token. */
	synchronized String issueToken(final Account a, final long appId) {
		final String token = UUID.randomUUID().toString();
		tokens.put(token, a.id);
		tokenApps.put(token, appId);
		return token;
	}

	private void serve(final HttpExchange ex) throws IOException {
		final String path = ex.getRequestURI().getPath();
		final String token = ex.getRequestHeaders().getFirst("X-PP-Token");
		final String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		final byte[] body = read(ex.getRequestBody());
		Object answer;
		synchronized (this) {
			if (path.equals("/composite")) {
				final JsonObject req = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
				final Map<String, Object> results = new LinkedHashMap<String, Object>();
				for (final JsonElement e : req.getAsJsonArray("items")) {
					final JsonObject item = e.getAsJsonObject();
					final Map<String, String> params = new HashMap<String, String>();
					for (final Map.Entry<String, JsonElement> p : item.getAsJsonObject("params").entrySet()) {
						params.put(p.getKey(), p.getValue().getAsString());
					}
					results.put(item.get("id").getAsString(), answer(item.get("path").getAsString(),
							new Call(this, params, new HashMap<String, byte[]>(), token)));
				}
				answer = map("code", 0, "result", results);
			} else {
				final Map<String, String> params = new HashMap<String, String>();
				final Map<String, byte[]> files = new HashMap<String, byte[]>();
				if (type.startsWith("multipart/form-data")) {
					Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), params, files);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
				answer = answer(path, new Call(this, params, files, token));
			}
		}
		final byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** GET of a member's profile image address. */
	private void image(final HttpExchange ex) throws IOException {
		final byte[] img;
		synchronized (this) {
			final Account a = accounts.get(Long.valueOf(ex.getRequestURI().getPath().substring(PROFILE_IMAGES.length())));
			img = a != null ? a.profileImg : null;
		}
		if (img == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, img.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(img);
		}
	}

	private Map<String, Object> answer(final String path, final Call call) {
		final Handler h = handlers.get(path);
		try {
			if (h == null) {
				throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "path", path);
			}
			if (call.token != null && endedTokens.contains(call.token)) {
				throw new Failure(ErrorCode.API_ERR_TOKEN_EXPIRED);
			}
			return map("code", 0, "result", h.handle(call));
		} catch (final Failure f) {
			return map("code", f.code.code, "error_params", f.params);
		} catch (final RuntimeException e) {
			return map("code", ErrorCode.API_ERR_INVALID_PARAM.code, "error_params", map("message", e.toString()));
		}
	}

	private static void parseForm(final String form, final Map<String, String> params) {
		for (final String pair : form.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] read(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
