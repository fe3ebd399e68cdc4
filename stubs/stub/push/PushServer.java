package stub.push;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server, which can't be had here: a small working server on this machine
 * that keeps the registered devices and answers the four calls of the app's PushService
 * (under /api/v1/) from what it holds, as PushResponse.PushResponseData: code 0 on success, a
 * negative code with a message and the field at fault when it refuses.
 */
public final class PushServer {
	private final HttpServer server;
	private final Gson gson = new Gson();
	/** Registered sites by phone (deviceKey), then by siteKey: the EnablePushDevice bodies. */
	private final Map<String, Map<String, JsonObject>> devices = new LinkedHashMap<>();
	/** Every call answered, as "METHOD path code". */
	private final List<String> calls = new ArrayList<>();
	/** Prints each call and the sites held after it when true. */
	private boolean print;

	private PushServer(HttpServer server) {
		this.server = server;
		server.createContext("/api/v1/pushDevice/", this::pushDevice);
		server.createContext("/api/v1/updateAll/", this::updateAll);
	}

	/** Starts a server on 127.0.0.1 at {@code port} (0 for any free port). */
	public static PushServer start(int port) throws IOException {
		PushServer push = new PushServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
		push.server.start();
		return push;
	}

	/**
	 * Runs the server for the start command at the push port of the settings' defaults (9080, or
	 * the first argument), printing each call and what it holds after.
	 */
	public static void main(String[] args) throws IOException {
		PushServer push = start(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
		push.print = true;
		System.out.println("push server on 127.0.0.1:" + push.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The sites registered for the phone {@code deviceKey}, by siteKey. */
	public synchronized Map<String, JsonObject> sites(String deviceKey) {
		return new LinkedHashMap<>(devices.getOrDefault(deviceKey, Map.of()));
	}

	/** Every call answered so far, as "METHOD path code". */
	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	private synchronized void pushDevice(HttpExchange exchange) throws IOException {
		JsonObject body = read(exchange);
		String missing = missing(body, "appId", "deviceKey", "siteKey");
		if (missing != null) {
			answer(exchange, -2, "missing field", missing);
			return;
		}
		String deviceKey = body.get("deviceKey").getAsString();
		String siteKey = body.get("siteKey").getAsString();
		Map<String, JsonObject> sites = devices.computeIfAbsent(deviceKey, key -> new LinkedHashMap<>());
		switch (exchange.getRequestMethod()) {
			case "POST":
				sites.put(siteKey, body);
				answer(exchange, 0, "registered", "");
				break;
			case "DELETE":
				if (sites.remove(siteKey) == null) {
					answer(exchange, -1, "site not registered", "siteKey");
				} else {
					answer(exchange, 0, "unregistered", "");
				}
				break;
			case "PUT":
				JsonObject site = sites.get(siteKey);
				if (site == null) {
					answer(exchange, -1, "site not registered", "siteKey");
				} else {
					site.add("siteName", body.get("newSiteName"));
					answer(exchange, 0, "renamed", "");
				}
				break;
			default:
				answer(exchange, -3, "method not allowed", "");
		}
	}

	private synchronized void updateAll(HttpExchange exchange) throws IOException {
		JsonObject body = read(exchange);
		String missing = missing(body, "appId", "deviceKey");
		if (missing != null || !"PUT".equals(exchange.getRequestMethod())) {
			answer(exchange, -2, "missing field", missing == null ? "" : missing);
			return;
		}
		Map<String, JsonObject> sites = new LinkedHashMap<>();
		JsonElement list = body.get("pushDevices");
		if (list != null && list.isJsonArray()) {
			for (JsonElement site : (JsonArray) list) {
				sites.put(site.getAsJsonObject().get("siteKey").getAsString(), site.getAsJsonObject());
			}
		}
		devices.put(body.get("deviceKey").getAsString(), sites);
		answer(exchange, 0, "updated " + sites.size(), "");
	}

	private JsonObject read(HttpExchange exchange) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonObject body = gson.fromJson(reader, JsonObject.class);
			return body == null ? new JsonObject() : body;
		}
	}

	private static String missing(JsonObject body, String... names) {
		for (String name : names) {
			JsonElement value = body.get(name);
			if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
				return name;
			}
		}
		return null;
	}

	private void answer(HttpExchange exchange, int code, String message, String field) throws IOException {
		JsonObject response = new JsonObject();
		response.addProperty("code", code);
		response.addProperty("message", message);
		response.addProperty("field", field);
		calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + code);
		if (print) {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response + "; held: " + devices);
		}
		byte[] bytes = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
