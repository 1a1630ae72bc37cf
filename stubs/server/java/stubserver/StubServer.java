/*
 * Stand-in for the app's own HTTP backend (which can't be had here): a small working replacement built on the
 * JDK's com.sun.net.httpserver and org.json. It keeps its state in memory (Store, seeded from stub-seed.json) and
 * answers the paths under /cardson/api that the app calls, in the JSON shapes the app reads:
 * {"status":0,...} is success, any other status carries its message in "result".
 * Run alone: see README ("The backend stand-in"). Tests call StubServer.ensureStarted().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	public static final String API = "/cardson/api";
	public static final String PROPERTY = "cardson.server";

	/** One request: its path under the API, its parameters and the member of its session (null for none). */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final String session;
		public final byte[] body;
		/** The file parts of a multipart/form-data body, by field name (its text fields are in params). */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path, Map<String, String> params, String session, byte[] body) {
			this.path = path;
			this.params = params;
			this.session = session;
			this.body = body;
		}

		/** Reads a multipart/form-data body (as the app's photo uploads post it) into params and files. */
		void readMultipart(String type) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head < 0 || name < 0 || name > head) {
					continue;
				}
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, head).contains("filename=")) {
					files.put(key, bytes);
				} else {
					params.put(key, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		public String get(String key) {
			return params.get(key);
		}

		public String get(String key, String def) {
			String v = params.get(key);
			return v == null || v.length() == 0 ? def : v;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(params.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public double getDouble(String key, double def) {
			try {
				return Double.parseDouble(params.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	public interface Route {
		JSONObject handle(Request req) throws Exception;
	}

	private static StubServer shared;

	public final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** How many requests each path has had, for tests that wait for an answer with no visible effect. */
	public final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
	/** The query string (in the URL) of each path's last request, "" for none: what travels in addresses and logs. */
	public final Map<String, String> queries = new java.util.concurrent.ConcurrentHashMap<String, String>();
	/** Uploaded files by the path they are served under (e.g. head photos). */
	public final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	/** Keeps an uploaded picture under /upload/<folder>/, and as its small copy <path>.120.jpg that the app shows; returns its URL. */
	public String keepUpload(String folder, Object owner, byte[] pic) {
		String path = "/upload/" + folder + "/" + owner + "-" + System.nanoTime() + ".jpg";
		uploads.put(path, pic);
		uploads.put(path + ".120.jpg", pic);
		return "{server}" + path;
	}
	private HttpServer http;

	public StubServer(Store store) {
		this.store = store;
		Api.registerAll(this);
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Starts one server for this JVM on a free loopback port and points the app at it (cardson.server). */
	public static synchronized StubServer ensureStarted() {
		if (shared == null) {
			try {
				shared = new StubServer(Store.seeded());
				int port = shared.start(0);
				System.setProperty(PROPERTY, "http://127.0.0.1:" + port);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = new StubServer(Store.seeded());
		port = s.start(port);
		System.out.println("stub backend on http://127.0.0.1:" + port + API
				+ "  (run the app with -D" + PROPERTY + "=http://127.0.0.1:" + port + ")");
	}

	private void serve(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith("/img/")) {
			sendImage(ex);
			return;
		}
		byte[] file = uploads.get(ex.getRequestURI().getPath());
		if (file != null) {
			ex.sendResponseHeaders(200, file.length);
			ex.getResponseBody().write(file);
			ex.close();
			return;
		}
		JSONObject out;
		int code = 200;
		try {
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> params = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(API)) {
				path = path.substring(API.length());
			}
			hits.merge(path, 1, Integer::sum);
			queries.put(path, java.util.Objects.toString(ex.getRequestURI().getRawQuery(), ""));
			Route r = routes.get(path);
			if (r == null) {
				code = 404;
				out = Api.fail("no such path: " + path);
			} else {
				Request req = new Request(path, params, session(ex), body);
				if (type != null && type.startsWith("multipart/form-data")) {
					req.readMultipart(type);
				}
				out = r.handle(req);
			}
		} catch (Exception e) {
			code = 500;
			out = Api.fail(String.valueOf(e));
		}
		// picture addresses in the seed name this server as {server}
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		byte[] data = out.toString().replace("{server}", base).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	/** Shop and card pictures: a small solid PNG, its colour taken from the name. */
	private static void sendImage(HttpExchange ex) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = 0x808080 | (ex.getRequestURI().getPath().hashCode() & 0x7f7f7f);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", bo);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bo.size());
		OutputStream os = ex.getResponseBody();
		os.write(bo.toByteArray());
		os.close();
	}

	/** The session token the app sends as the cookie cardsonuuid_api=<uuid>. */
	private static String session(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
			for (String part : h.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("cardsonuuid_api") && !kv[1].equals("null")) {
					return kv[1];
				}
			}
		}
		return null;
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
