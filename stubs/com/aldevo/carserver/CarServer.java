/*
 * Stand-in for the car server, which can't be had here: a small HTTP server on loopback that
 * takes POST <context>/user with action=addUser, keeps the user and answers RequestResult JSON,
 * code 0 with the user when username and phone are given, else code 1 (StatusCode.PARAMETER_ERROR).
 * Run: java -cp <classes>:<gson> com.aldevo.carserver.CarServer [port]
 */
package com.aldevo.carserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarServer {
	private static final short SUCCESS = 0;
	private static final short PARAMETER_ERROR = 1;

	private final HttpServer server;
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();

	public CarServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/carserver/user", this::handleUser);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized List<Map<String, String>> getUsers() {
		return new ArrayList<Map<String, String>>(users);
	}

	private void handleUser(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> params = readForm(exchange.getRequestBody());
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if ("addUser".equals(params.get("action")) && !isEmpty(params.get("username"))
				&& !isEmpty(params.get("phone"))) {
			params.remove("action");
			synchronized (this) {
				users.add(params);
			}
			answer.put("code", SUCCESS);
			answer.put("data", params);
		} else {
			answer.put("code", PARAMETER_ERROR);
		}
		byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int len;
		while ((len = in.read(chunk)) != -1) {
			buf.write(chunk, 0, len);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static void main(String[] args) throws IOException {
		CarServer carServer = new CarServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		carServer.start();
		System.out.println("car server on http://127.0.0.1:" + carServer.getPort() + "/carserver");
	}
}
