package com.calterel.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers (the XML web service, the JSON APIs and the plain URLs), which can't
 * be had here. It answers each request from reply files in the data folder it is given, records what
 * is posted, and answers 404 where it has no file; it holds no answers of its own.
 *
 * A request for /a/b?k=v is answered from a file in the folder data/a/b whose name, without its
 * extension, is either "default" (any request) or parameters "k=v&k2=v2" that the request must all
 * carry (query, form or multipart text fields); the file naming the most of them wins. The
 * extension gives the content type. In text replies "{{base}}" stands for this server's address.
 */
public class BackendStandIn {

	/** One request as it reached the stand-in. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final byte[] body;

		Request(String method, String path, Map<String, String> params, byte[] body) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.body = body;
		}
	}

	private static final Pattern MULTIPART_FIELD = Pattern.compile(
			"Content-Disposition: form-data; name=\"([^\"]+)\"(; filename=\"[^\"]*\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--",
			Pattern.DOTALL);

	private final File data;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;

	public BackendStandIn(File data) {
		this.data = data;
	}

	/** Starts on a free port of 127.0.0.1 and returns the base address, e.g. http://127.0.0.1:40123 */
	public String start() throws IOException {
		return start(0);
	}

	/** Starts on the port of 127.0.0.1 (a free one if 0) and returns the base address. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return baseUrl();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Every request received so far, posts included, in order. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> params = new LinkedHashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		} else if (contentType != null && contentType.startsWith("multipart/")) {
			Matcher m = MULTIPART_FIELD.matcher(new String(body, StandardCharsets.ISO_8859_1));
			while (m.find()) {
				if (m.group(2) == null) params.put(m.group(1), new String(m.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		requests.add(new Request(exchange.getRequestMethod(), path, params, body));

		File reply = reply(path, params);
		byte[] out;
		int status = 200;
		if (reply == null) {
			status = 404;
			out = new byte[0];
		} else {
			out = Files.readAllBytes(reply.toPath());
			String type = contentType(reply.getName());
			if (type.startsWith("text/") || type.startsWith("application/json")) {
				out = new String(out, StandardCharsets.UTF_8).replace("{{base}}", baseUrl()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private File reply(String path, Map<String, String> params) {
		File dir = new File(data, path);
		File[] files = dir.isDirectory() ? dir.listFiles(File::isFile) : null;
		if (files == null) return null;
		File best = null;
		int bestCount = -1;
		for (File f : files) {
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			String key = dot > 0 ? name.substring(0, dot) : name;
			int count = 0;
			if (!key.equals("default")) {
				Map<String, String> wanted = new LinkedHashMap<>();
				parseForm(key, wanted);
				boolean all = true;
				for (Map.Entry<String, String> e : wanted.entrySet()) {
					all &= e.getValue().equals(params.get(e.getKey()));
				}
				if (!all) continue;
				count = wanted.size();
			}
			if (count > bestCount) {
				best = f;
				bestCount = count;
			}
		}
		return best;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "xml": return "text/xml; charset=utf-8";
			case "json": return "application/json; charset=utf-8";
			case "txt": case "sql": return "text/plain; charset=utf-8";
			case "html": return "text/html; charset=utf-8";
			case "png": return "image/png";
			case "jpg": return "image/jpeg";
			case "gif": return "image/gif";
			case "mp4": return "video/mp4";
			default: return "application/octet-stream";
		}
	}
}
