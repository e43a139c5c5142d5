/*
 * Backend replacement for the laundry app: a small HTTP server on the JDK's com.sun.net.httpserver
 * that speaks what the app's api/Api.java sends (form POST or GET, multipart for order/upload) and
 * always answers HTTP 200 with {"code":…,"msg":…,"data":…}. State lives in Store (in memory,
 * seeded from stubs/server/data); the endpoints are grouped in MemberApi, CatalogApi, OrderApi and
 * ActivityApi. Start: Server.start(port) in-process (0 = a free port), or main() from the command
 * line (port from -Dsolnomex.server.port, the first argument, or 8090; binds 127.0.0.1).
 */
package com.solnomex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Server {

	/** One endpoint: reads the request, works on the store, returns the reply's data. */
	public interface Endpoint {
		Object handle(Req r);
	}

	/** An application error: becomes {"code":code,"msg":msg,"data":{}}. */
	public static class ApiError extends RuntimeException {
		public final int code;

		public ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** An uploaded file part of a multipart request. */
	public static class FilePart {
		public final String field, fileName, contentType;
		public final byte[] bytes;

		FilePart(String field, String fileName, String contentType, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** A parsed request: path, the id after the endpoint path, form/query fields and files. */
	public static class Req {
		public final Store store;
		public final String path;
		public final String method;
		String rest = "";
		String bare;
		String base;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		final List<FilePart> files = new ArrayList<FilePart>();

		Req(Store store, String method, String path) {
			this.store = store;
			this.method = method;
			this.path = path;
		}

		void add(String key, String value) {
			// key[0]=a, key[]=a and repeated key all collect into the list under key
			int b = key.indexOf('[');
			if (b > 0 && key.endsWith("]"))
				key = key.substring(0, b);
			List<String> l = params.get(key);
			if (l == null)
				params.put(key, l = new ArrayList<String>());
			l.add(value);
		}

		/** The first value of a field, or null when it was not sent. */
		public String p(String key) {
			List<String> l = params.get(key);
			return l == null || l.isEmpty() ? null : l.get(0);
		}

		/** The value of a field, or def when absent or empty. */
		public String p(String key, String def) {
			String v = p(key);
			return v == null || v.trim().isEmpty() ? def : v.trim();
		}

		/** A field that must be present and non-empty, else code 500 with msg. */
		public String need(String key, String msg) {
			String v = p(key, null);
			if (v == null)
				throw new ApiError(500, msg);
			return v;
		}

		public List<String> list(String key) {
			List<String> l = params.get(key);
			List<String> out = new ArrayList<String>();
			if (l != null)
				for (String s : l)
					if (s != null && !s.trim().isEmpty())
						out.add(s.trim());
			return out;
		}

		public int page() {
			try {
				return Math.max(1, Integer.parseInt(p("page", "1")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		/** The id of path/{id} requests, else the id, parentId or bare query field. */
		public String id() {
			if (!rest.isEmpty())
				return rest;
			if (p("id", null) != null)
				return p("id");
			if (p("parentId", null) != null)
				return p("parentId");
			return bare;
		}

		public List<FilePart> files() {
			return files;
		}

		/** http://host:port/ as the client reached this server. */
		public String base() {
			return base;
		}

		/** The logged-in member: 401 without a token, 403 for an expired or unknown one. */
		public Store.Member member() {
			return store.memberFor(p("token"));
		}

		/** null when no token was sent, else the member (403 for an expired or unknown token). */
		public Store.Member memberIfSent() {
			return p("token", null) == null ? null : member();
		}

		/** The member when a valid token was sent, else null (no error). */
		public Store.Member memberOrNull() {
			String t = p("token", null);
			if (t == null)
				return null;
			try {
				return store.memberFor(t);
			} catch (ApiError e) {
				return null;
			}
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final Store store;
	private HttpServer http;
	private ExecutorService pool;
	private final boolean log = Boolean.getBoolean("solnomex.server.log");

	Server(Store store) {
		this.store = store;
		MemberApi.register(this);
		CatalogApi.register(this);
		OrderApi.register(this);
		ActivityApi.register(this);
	}

	void on(String path, Endpoint e) {
		routes.put(path, e);
	}

	/** Starts a server with a fresh store on 127.0.0.1:port (0 = a free port). */
	public static Server start(int port) {
		Server s = new Server(new Store(Store.dataDir()));
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (IOException e) {
			throw new RuntimeException("cannot bind 127.0.0.1:" + port, e);
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "solnomex-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's Client should use, e.g. http://127.0.0.1:8090/ */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = Integer.getInteger("solnomex.server.port", args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		Server s = start(port);
		System.out.println("[server] listening on " + s.url() + " (data: " + Store.dataDir() + ")");
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			while (path.startsWith("/"))
				path = path.substring(1);
			path = dec(path);
			if (path.startsWith("img/")) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			if (path.startsWith("upload/")) {
				Store.Upload u;
				synchronized (store) {
					u = store.upload(path.substring(7));
				}
				if (u == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, u.contentType, u.bytes);
				return;
			}
			Req r = new Req(store, ex.getRequestMethod(), path);
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
			parseForm(r, ex.getRequestURI().getRawQuery(), true);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(r, ct, body);
			else if (body.length > 0)
				parseForm(r, new String(body, StandardCharsets.UTF_8), false);
			String reply = dispatch(r);
			send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8", envelope(500, "服务器错误", new JsonObject()).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String dispatch(Req r) {
		Endpoint e = routes.get(r.path);
		if (e == null) {
			// path/{id}: the longest registered prefix takes the rest as the id
			int cut = r.path.lastIndexOf('/');
			while (e == null && cut > 0) {
				e = routes.get(r.path.substring(0, cut));
				if (e != null)
					r.rest = r.path.substring(cut + 1);
				else
					cut = r.path.lastIndexOf('/', cut - 1);
			}
		}
		int code = 200;
		String msg = "成功";
		JsonElement data;
		if (e == null) {
			code = 404;
			msg = "接口不存在";
			data = new JsonObject();
		} else {
			try {
				Object out;
				synchronized (store) {
					out = e.handle(r);
				}
				data = out == null ? new JsonObject() : GSON.toJsonTree(out);
				data = absolute(data, r.base);
			} catch (ApiError err) {
				code = err.code;
				msg = err.getMessage();
				data = new JsonObject();
			}
		}
		if (log)
			System.out.println("[server] " + r.method + " " + r.path + " " + r.params.keySet() + " -> " + code + (code == 200 ? "" : " " + msg));
		return envelope(code, msg, data);
	}

	static String envelope(int code, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.add("data", data);
		return GSON.toJson(o);
	}

	/** Seed images are written "img/name.png"; the reply names them by this server's address. */
	private static JsonElement absolute(JsonElement e, String base) {
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			return s.startsWith("img/") ? new JsonPrimitive(base + s) : e;
		}
		if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, absolute(a.get(i), base));
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				en.setValue(absolute(en.getValue(), base));
		}
		return e;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// No keep-alive: a pooled connection the server has since dropped would make the client wait and retry.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseForm(Req r, String s, boolean query) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			if (eq < 0) {
				// a bare query such as ?12 names an id
				if (query && r.bare == null)
					r.bare = dec(pair);
				r.add(dec(pair), "");
			} else {
				r.add(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
			}
		}
	}

	private static void parseMultipart(Req r, String contentType, byte[] body) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary="))
				boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary line
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next - 2; // CRLF before the next boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) {
				pos = next;
				continue;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = null, fileName = null, type = "application/octet-stream";
			for (String line : head.split("\r\n")) {
				String low = line.toLowerCase();
				if (low.startsWith("content-disposition:")) {
					name = attr(line, "name");
					fileName = attr(line, "filename");
				} else if (low.startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (fileName != null)
					r.files.add(new FilePart(name, fileName, type, content));
				else
					r.add(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String line, String key) {
		for (String part : line.split(";")) {
			part = part.trim();
			if (part.startsWith(key + "=")) {
				String v = part.substring(key.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- placeholder pictures

	/** A 96x96 solid PNG whose colour comes from the picture's name. */
	static byte[] png(String name) {
		int w = 96, h = 96;
		int hash = name.hashCode();
		int rr = 90 + ((hash >> 16) & 0x7f), gg = 90 + ((hash >> 8) & 0x7f), bb = 90 + (hash & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) rr;
				raw[i++] = (byte) gg;
				raw[i++] = (byte) bb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] ihdr = new byte[13];
		int2(ihdr, 0, w);
		int2(ihdr, 4, h);
		ihdr[8] = 8;
		ihdr[9] = 2;
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void int2(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		int2(len, 0, data.length);
		out.write(len, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		int2(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	// ---------------------------------------------------------------- reply helpers

	/** A JSON object from key/value pairs, in order. */
	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static final List<Object> EMPTY = Collections.emptyList();
}
