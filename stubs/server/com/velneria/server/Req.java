/* Part of the replacement backend server (see StubServer): one request's form fields and files. */
package com.velneria.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Req {

	public final Map<String, String> params = new HashMap<>();
	/** Uploaded files by their part names, each kept under the path the server serves it at. */
	public final Map<String, String> files = new HashMap<>();
	private final StubServer server;

	Req(StubServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		StubServer.parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = StubServer.readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			StubServer.parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		}
	}

	/** A form field, "" when absent. */
	public String p(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The served path of an uploaded part, "" when none was sent. */
	public String file(String part) {
		String path = files.get(part);
		return path == null ? "" : path;
	}

	public int num(String name, int otherwise) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The member whose session the authId names; a request without one has timed out. */
	public JSONObject member() throws Exception {
		String id = server.sessions().get(p("authId"));
		JSONObject member = id == null ? null : server.find("members", "id", id);
		if (member == null) {
			throw new StubServer.SessionTimeout();
		}
		return member;
	}

	private void parseMultipart(byte[] body, String boundary) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.length() - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName == null) {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else if (!content.isEmpty()) {
				File temp = File.createTempFile("part", ".bin");
				Files.write(temp.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
				files.put(name, server.keep(temp, fileName.replaceAll("[^A-Za-z0-9._-]", "_")));
				temp.delete();
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
