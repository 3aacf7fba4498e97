/*
 * Stand-in for the log collection server (https://gmb.cyvirio.com/mag/), which cannot be reached
 * here. It listens on 127.0.0.1, takes the UTF-8 form that AMZLogEventAPI posts to /mag/, keeps
 * each received log in order for its caller, prints it as one line and answers a short plain-text
 * line.
 */
package com.cyvirio.logging.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogServer {
	private final HttpServer server;
	private final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();

	public LogServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mag/", this::receive);
		server.start();
	}

	/** The address to set as AMZLogEventAPI.SERVER_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mag/";
	}

	/** Waits up to ten seconds for the log at this index (0 is the first received) and returns it. */
	public synchronized Map<String, String> awaitLog(int index) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (logs.size() <= index && System.currentTimeMillis() < end)
			wait(end - System.currentTimeMillis());
		if (logs.size() <= index)
			throw new IllegalStateException("log " + index + " was not received; received " + logs);
		return logs.get(index);
	}

	public synchronized int count() {
		return logs.size();
	}

	public void stop() {
		server.stop(0);
	}

	private void receive(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> log = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			// a field sent without a value comes as its name alone
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			log.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		System.out.println("log server received: " + log);
		synchronized (this) {
			logs.add(log);
			notifyAll();
		}
		byte[] bytes = "OK\n".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
