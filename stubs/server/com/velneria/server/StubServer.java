/*
 * Replacement for the app's backend server, which can't be had: plain Java on
 * com.sun.net.httpserver, bound to 127.0.0.1, its state in memory, seeded from the JSON files in
 * stubs/server/seed (arrays of the same name in several files are joined). Each part of the app has its endpoints in one class beside this one; every
 * answer is built from the state by the logic of that endpoint. Files under stubs/server/files
 * and uploaded files are served back by their paths.
 */
package com.velneria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class StubServer {

	/** One endpoint: answers a request with a JSON object. */
	public interface Endpoint {
		JSONObject handle(Req req) throws Exception;
	}

	/** A change made to an endpoint's answer before it is sent. */
	public interface Change {
		void apply(JSONObject answer) throws Exception;
	}

	/** Thrown by Req.member() when the request's authId names no session. */
	static class SessionTimeout extends Exception {
	}

	public static final File ROOT = new File("stubs/server");
	/** The state: one JSON array per kind of thing, filled from the seed files. */
	public JSONObject db;
	/** authId -> member id of every logged-in session. */
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	/** Endpoints that fail (HTTP 500) until the next reset, as a server that is down does. */
	public final Set<String> down = new HashSet<>();
	/** While set, every answer waits until it is counted down, as on a slow network; reset opens it. */
	public volatile CountDownLatch hold;
	/** Changes to the named endpoints' answers (a key left out or null) until the next reset. */
	public final Map<String, Change> changes = new HashMap<>();
	private final File uploads;
	private HttpServer http;
	private int nextId = 1000;

	public StubServer() throws Exception {
		uploads = Files.createTempDirectory("box-uploads").toFile();
		reset();
		AccountApi.register(this);
		StoreApi.register(this);
		ImApi.register(this);
		SaleApi.register(this);
		SocialApi.register(this);
		CouponApi.register(this);
		GameApi.register(this);
		FeelingApi.register(this);
	}

	/** Back to the seed data, with no sessions. */
	public synchronized void reset() throws Exception {
		sessions.clear();
		down.clear();
		if (hold != null) {
			hold.countDown();
			hold = null;
		}
		changes.clear();
		JSONObject fresh = new JSONObject();
		for (File seed : new File(ROOT, "seed").listFiles()) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = part.get(key);
				if (fresh.opt(key) instanceof JSONArray) {
					for (int i = 0; i < ((JSONArray) value).length(); i++) {
						fresh.getJSONArray(key).put(((JSONArray) value).get(i));
					}
				} else {
					fresh.put(key, value);
				}
			}
		}
		db = fresh;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("replacement server at " + server.url());
	}

	/** Binds to 127.0.0.1 on the port (0 = a free one) and serves until the JVM ends. */
	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/cps/";
	}

	public void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	/** authId -> member id of the sessions. */
	public Map<String, String> sessions() {
		return sessions;
	}

	public String login(String memberId) {
		String authId = UUID.randomUUID().toString();
		sessions.put(authId, memberId);
		return authId;
	}

	/** The first object of the named array whose key has the value, or null. */
	public JSONObject find(String array, String key, String value) throws Exception {
		JSONArray all = db.optJSONArray(array);
		for (int i = 0; all != null && i < all.length(); i++) {
			if (value != null && value.equals(all.getJSONObject(i).optString(key, null))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The index of the member's entry (a follow, a collect) in the named array whose key has the value, or -1. */
	public int indexOf(String array, String memberId, String key, String value) throws Exception {
		JSONArray all = db.getJSONArray(array);
		for (int i = 0; i < all.length(); i++) {
			if (memberId.equals(all.getJSONObject(i).getString("memberId")) && value.equals(all.getJSONObject(i).getString(key))) {
				return i;
			}
		}
		return -1;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static JSONObject answer(String level, String msgContent) throws Exception {
		JSONObject json = new JSONObject();
		json.put("level", level);
		if (msgContent != null) {
			json.put("msgContent", msgContent);
		}
		return json;
	}

	/** Puts one page of items (currentPage and pageSize from the request) with its pageBean. */
	public static JSONObject page(JSONObject json, JSONArray items, Req req) throws Exception {
		int pageSize = Math.max(1, req.num("pageSize", 10));
		int current = Math.max(1, req.num("currentPage", 1));
		JSONArray page = new JSONArray();
		for (int i = (current - 1) * pageSize; i < items.length() && i < current * pageSize; i++) {
			page.put(items.get(i));
		}
		JSONObject pageBean = new JSONObject();
		pageBean.put("pageSize", String.valueOf(pageSize));
		pageBean.put("currentPage", String.valueOf(current));
		pageBean.put("sumPageCount", String.valueOf(Math.max(1, (items.length() + pageSize - 1) / pageSize)));
		pageBean.put("sumCount", String.valueOf(items.length()));
		json.put("pageBean", pageBean);
		json.put("total", items.length());
		json.put("dataList", page);
		return json;
	}

	/** Keeps an uploaded file and returns the path under which it is served. */
	public String keep(File file, String name) throws IOException {
		File kept = new File(uploads, newId() + "_" + name);
		Files.copy(file.toPath(), kept.toPath());
		return "upload/" + kept.getName();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/cps/", "");
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		Endpoint endpoint = endpoints.get(path);
		try {
			CountDownLatch latch = hold;
			if (latch != null) {
				latch.await();
			}
			if (down.contains(path)) {
				status = 500;
				body = "down".getBytes(StandardCharsets.UTF_8);
			} else if (endpoint != null) {
				Req req = new Req(this, exchange);
				JSONObject json;
				try {
					json = endpoint.handle(req);
				} catch (SessionTimeout e) {
					json = answer("B", "登录超时");
					json.put("sessionTimeout", "Y");
				}
				if (changes.containsKey(path)) {
					changes.get(path).apply(json);
				}
				body = json.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				File file = path.startsWith("upload/") ? new File(uploads, path.substring(7)) : new File(ROOT, "files/" + path);
				if (file.isFile() && !path.contains("..")) {
					body = Files.readAllBytes(file.toPath());
					type = Files.probeContentType(file.toPath());
				} else {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
