package com.brareno.core.internal.request;

import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;

/**
 * Sends requests to the platform server over HTTP. Each request is a POST to the server's
 * address plus the request's path; once logged in, the access token travels in the X-PP-Token
 * header. The answer is a JsonResult: code 0 gives the decoded result, the expired-token code a
 * TokenExpiredException, any other code an ApiFailException.
 */
public class RequestProcessor {
	static final int TIMEOUT_MILLIS = 15000;
	static final String TOKEN_HEADER = "X-PP-Token";

	private final String baseUrl;

	public RequestProcessor(final PPConfig.ApiServer server) {
		this.baseUrl = server.getUrl();
	}

	public <R, S> R exec(final UrlRequest<R, S> req, final Map<String, Object> params)
			throws PPException, JSONException {
		final byte[] body = req.encode(params);
		final String answer;
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + req.getRawUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", req.getContentType());
			final String token = PPCore.getInstance().getAccessToken();
			if (token != null) {
				conn.setRequestProperty(TOKEN_HEADER, token);
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			final int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new RequestFailException("HTTP " + status + " " + conn.getResponseMessage(), null);
			}
			try (InputStream in = conn.getInputStream()) {
				answer = read(in);
			}
		} catch (final SocketTimeoutException e) {
			throw new TimeoutException(e);
		} catch (final IOException e) {
			throw new RequestFailException(e.toString(), e);
		}
		final JsonResult result;
		try {
			result = Util.getGson().fromJson(answer, JsonResult.class);
		} catch (final JsonParseException e) {
			throw new JSONException(e.getMessage());
		}
		return req.parse(check(result));
	}

	/** The result of a successful answer; a failed one throws. */
	static JsonElement check(final JsonResult result) throws PPException {
		if (result.getResultCode() == ErrorCode.API_ERR_TOKEN_EXPIRED) {
			throw new TokenExpiredException();
		}
		if (result.getResultCode() != ErrorCode.API_OK) {
			throw new ApiFailException(result);
		}
		return result.getResult();
	}

	private static String read(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
