// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end, which can't be had: answers the endpoints of Urls with form
 * posts in, JSON out ({"status":1|0,"message":...,...}), keeping its data in memory (Store).
 * Uploaded pictures are served back under /files/. Start alone: see README.
 */
public class StubServer {
	public interface Route {
		JSONObject handle(Map<String, String> p);
	}

	public static final int DEFAULT_PORT = 8077;
	private static StubServer running;

	public final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer http;
	/** Paths that answer HTTP 500, as a failing server would (a test's own call sets them). */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();

	public StubServer(Store store) {
		this.store = store;
		UserApi.register(this);
		FriendsApi.register(this);
		SocialApi.register(this);
		PublishApi.register(this);
		MessageApi.register(this);
		MallApi.register(this);
		OrderApi.register(this);
	}

	public interface UserRoute {
		JSONObject handle(Map<String, String> p, JSONObject user);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A route for the user of the request's accessToken; an unknown token is refused. */
	public void userRoute(String path, UserRoute route) {
		route(path, p -> {
			JSONObject user = store.user(p);
			return user == null ? fail(Store.RELOGIN) : route.handle(p, user);
		});
	}

	/** Starts one server for this JVM at the app's server root, seeded; later calls give it back. */
	public static synchronized StubServer shared() throws IOException {
		if (running == null) {
			running = new StubServer(Store.seeded());
			running.start(java.net.URI.create(Store.root()).getPort());
		}
		return running;
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		try {
			if (failing.contains(path)) {
				send(ex, 500, "text/plain", new byte[0]);
				return;
			}
			if (path.startsWith("files/")) {
				byte[] file = store.files.get(path.substring("files/".length()));
				send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
				return;
			}
			Map<String, String> params = form(readAll(ex.getRequestBody()));
			if (ex.getRequestURI().getRawQuery() != null) {
				params.putAll(form(ex.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8)));
			}
			Route route = routes.get(path);
			JSONObject reply;
			if (route == null) {
				reply = fail("没有这个接口: " + path);
			} else {
				synchronized (store) {
					reply = route.handle(params);
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> params = new HashMap<>();
		String text = new String(body, StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** {"status":1,"message":"操作成功"} */
	public static JSONObject ok() {
		JSONObject reply = new JSONObject();
		reply.put("status", 1);
		reply.put("message", "操作成功");
		return reply;
	}

	/** {"status":1,"message":"操作成功","data":data} */
	public static JSONObject ok(Object data) {
		JSONObject reply = ok();
		reply.put("data", data);
		return reply;
	}

	public static JSONObject fail(String message) {
		JSONObject reply = new JSONObject();
		reply.put("status", 0);
		reply.put("message", message);
		return reply;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		// pictures are served back under this server's own root
		System.setProperty("xiuai.server", System.getProperty("xiuai.server", "http://127.0.0.1:" + port + "/"));
		new StubServer(Store.seeded()).start(port);
		System.out.println("stub server on http://127.0.0.1:" + port + "/");
	}
}
