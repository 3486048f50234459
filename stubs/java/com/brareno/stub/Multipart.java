package com.brareno.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in platform server: reads a multipart/form-data body into text fields and files.
 */
final class Multipart {
	private Multipart() {
	}

	static void parse(final byte[] body, final String boundary, final Map<String, String> fields,
			final Map<String, byte[]> files) {
		// ISO-8859-1 maps each byte to one char, so offsets in the string are offsets in body.
		final String text = new String(body, StandardCharsets.ISO_8859_1);
		final String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			final int headStart = at + delimiter.length() + 2;
			final int next = text.indexOf(delimiter, headStart);
			if (next < 0) {
				break;
			}
			final int headEnd = text.indexOf("\r\n\r\n", headStart);
			final String head = text.substring(headStart, headEnd);
			final int nameAt = head.indexOf("name=\"") + 6;
			final String name = head.substring(nameAt, head.indexOf('"', nameAt));
			final int from = headEnd + 4;
			final int to = next - 2;
			if (head.contains("filename=")) {
				final byte[] data = new byte[to - from];
				System.arraycopy(body, from, data, 0, data.length);
				files.put(name, data);
			} else {
				fields.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}
}
