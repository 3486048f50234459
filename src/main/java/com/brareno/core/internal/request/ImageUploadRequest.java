package com.brareno.core.internal.request;

import com.brareno.core.exception.RequestFailException;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads the member's profile image as multipart/form-data: the file at the "image" parameter
 * goes as a file part, every other parameter as a text part.
 */
public class ImageUploadRequest extends UrlRequest<Boolean, String> {
	private final String boundary = "pp-" + UUID.randomUUID();

	public ImageUploadRequest() {
		super("/member/profile_image");
	}

	@Override
	protected String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	protected byte[] encode(final Map<String, Object> params) throws RequestFailException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (final Map.Entry<String, Object> e : params.entrySet()) {
				final String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
				if (e.getKey().equals("image")) {
					final File file = new File(String.valueOf(e.getValue()));
					out.write((head + "; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					out.write(Files.readAllBytes(file.toPath()));
				} else {
					out.write((head + "\r\n\r\n" + e.getValue()).getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (final IOException e) {
			throw new RequestFailException("cannot read image: " + e.getMessage(), e);
		}
		return out.toByteArray();
	}

	@Override
	protected Boolean parse(final JsonElement result) {
		return result.getAsBoolean();
	}
}
