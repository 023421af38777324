// Replacement for the CityLife API server, which can't be had: a small working server on
// 127.0.0.1:8090, JDK only, that answers the app's three UrlPath requests from the data file beside
// it (citylife-data.tsv). Start it from the project's root with: java stubs/server/CityLifeServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CityLifeServer {
	private static HttpServer server;
	/** Rows of the data file: post, focus or user, then their columns. */
	private static final List<String[]> rows = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Starts the server, unless it runs already. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		rows.clear();
		for (String line : Files.readAllLines(Paths.get("stubs/server/citylife-data.tsv"))) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		server.createContext("/", CityLifeServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = new TreeMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String reply;
		try {
			reply = answer(ex.getRequestURI().getPath(), params);
		} catch (RuntimeException e) {
			reply = error(-1, "bad request");
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static String answer(String path, Map<String, String> params) {
		String token = params.remove("token");
		if (!token(params).equals(token)) {
			return error(-14, "token 校验失败");
		}
		switch (path) {
		case "/getindexrecomthreads":
			return threads(params);
		case "/qqlogin":
			return login(1, params.get("openid"), params.get("t"));
		case "/weibologin":
			return login(2, params.get("weibo_uid"), params.get("t"));
		default:
			return null;
		}
	}

	/** The page of the forum's posts (of the city, when one is sent), their total and the forum's focus items. */
	private static String threads(Map<String, String> p) {
		int page = Integer.parseInt(p.get("page")), perpage = Integer.parseInt(p.get("perpage"));
		String fid = p.get("fid"), city = p.getOrDefault("cityname", "");
		List<String> posts = new ArrayList<>(), focus = new ArrayList<>();
		for (String[] r : rows) {
			if (r[0].equals("post") && r[2].equals(fid) && (city.isEmpty() || r[3].equals(city))) {
				posts.add(object("tid", r[1], "fid", r[2], "cityname", r[3], "forumname", r[4], "subject", r[5]));
			} else if (r[0].equals("focus") && r[2].equals(fid)) {
				focus.add(object("tid", r[1], "fid", r[2], "title", r[3], "pic", r[4]));
			}
		}
		int from = Math.min((page - 1) * perpage, posts.size());
		return "{\"status\":1,\"total\":" + posts.size() + ",\"data\":["
				+ String.join(",", posts.subList(from, Math.min(from + perpage, posts.size()))) + "],\"focus\":["
				+ String.join(",", focus) + "]}";
	}

	/** Logs in the user whose column (1: QQ openid, 2: Weibo uid) holds id. */
	private static String login(int column, String id, String t) {
		for (String[] r : rows) {
			if (r[0].equals("user") && !r[column].isEmpty() && r[column].equals(id)) {
				return "{\"status\":1,\"data\":" + object("uid", r[3], "username", r[4], "hash", md5(r[3] + t)) + "}";
			}
		}
		return error(-30, "请先完善信息");
	}

	private static String error(int errno, String msg) {
		return "{\"status\":0,\"errmsg\":{\"errno\":" + errno + ",\"msg\":\"" + msg + "\"}}";
	}

	private static String object(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":\"")
					.append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}

	/** TokenUtil's rule: the MD5 of "key=value&" for each parameter in key order. */
	private static String token(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		params.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
