package com.brareno.stub;

import com.brareno.core.ErrorCode;

import java.util.List;
import java.util.Map;

/**
 * Stand-in platform server: one request as a handler sees it, its parameters and its session.
 */
public class Call {
	final PlatformServer server;
	final Map<String, String> params;
	final Map<String, byte[]> files;
	final String token;

	Call(final PlatformServer server, final Map<String, String> params, final Map<String, byte[]> files,
			final String token) {
		this.server = server;
		this.params = params;
		this.files = files;
		this.token = token;
	}

	/** The parameter, or null when absent. */
	String str(final String key) {
		return params.get(key);
	}

	/** A parameter that must be there. */
	String need(final String key) throws Failure {
		final String v = params.get(key);
		if (v == null) {
			throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", key);
		}
		return v;
	}

	long num(final String key) throws Failure {
		try {
			return Long.parseLong(need(key));
		} catch (final NumberFormatException e) {
			throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", key);
		}
	}

	long num(final String key, final long otherwise) throws Failure {
		return params.containsKey(key) ? num(key) : otherwise;
	}

	/** The app the request names, else the one its session signed in to. */
	long app() throws Failure {
		return num("app_id", server.tokenApps.getOrDefault(token, 0L));
	}

	/** The member whose token the request carries. */
	Account member() throws Failure {
		if (token == null) {
			throw new Failure(ErrorCode.API_ERR_NOT_LOGGED_IN);
		}
		if (server.endedTokens.contains(token)) {
			throw new Failure(ErrorCode.API_ERR_TOKEN_EXPIRED);
		}
		final Long id = server.tokens.get(token);
		if (id == null) {
			throw new Failure(ErrorCode.API_ERR_NOT_LOGGED_IN);
		}
		return server.accounts.get(id);
	}

	/** The page of list that the PagingParam asks for: {page, total, list}. */
	Map<String, Object> page(final List<?> list) throws Failure {
		final int page = (int) Math.max(1, num("page", 1));
		final int size = (int) Math.max(1, num("page_size", 20));
		final int from = Math.min(list.size(), (page - 1) * size);
		return PlatformServer.map("page", page, "total", list.size(), "list",
				list.subList(from, Math.min(list.size(), from + size)));
	}
}
