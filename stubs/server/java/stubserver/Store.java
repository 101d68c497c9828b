// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stub server's data, in memory: tables of JSON records by name (users, posts, goods, ...),
 * seeded from stubs/server/seed.json, and the pictures it serves.
 */
public class Store {
	public static final String RELOGIN = "账号在其他终端登陆过,重新登录";
	/** Keys of a user record that never leave the server. */
	private static final String[] PRIVATE = { "phone", "pass", "token", "privacy_pass" };

	public final Map<String, List<JSONObject>> tables = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	/** Codes sent for phone numbers. */
	public final Map<String, String> codes = new HashMap<>();
	private int lastId = 1000;

	public static String root() {
		String root = System.getProperty("xiuai.server", "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/");
		return root.endsWith("/") ? root : root + "/";
	}

	/** A store filled from the seed file (property stub.seed, default stubs/server/seed.json). */
	public static Store seeded() throws IOException {
		Store store = new Store();
		store.reseed();
		return store;
	}

	/** Drops everything and fills the store from the seed file again. */
	public synchronized void reseed() throws IOException {
		tables.clear();
		files.clear();
		codes.clear();
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		for (String name : seed.keySet()) {
			if (name.equals("pictures")) {
				JSONObject pictures = seed.getJSONObject(name);
				for (String file : pictures.keySet()) {
					files.put(file, solidPicture(Color.decode(pictures.getString(file))));
				}
				continue;
			}
			JSONArray rows = seed.getJSONArray(name);
			for (int i = 0; i < rows.size(); i++) {
				table(name).add(expand(rows.getJSONObject(i)));
			}
		}
	}

	/** Seeded picture names "files/x" become served URLs. */
	private static JSONObject expand(JSONObject row) {
		for (Map.Entry<String, Object> e : row.entrySet()) {
			Object v = e.getValue();
			if (v instanceof String && ((String) v).startsWith("files/")) {
				e.setValue(root() + v);
			} else if (v instanceof JSONArray) {
				JSONArray list = (JSONArray) v;
				for (int i = 0; i < list.size(); i++) {
					Object item = list.get(i);
					if (item instanceof String && ((String) item).startsWith("files/")) {
						list.set(i, root() + item);
					} else if (item instanceof JSONObject) {
						expand((JSONObject) item);
					}
				}
			} else if (v instanceof JSONObject) {
				expand((JSONObject) v);
			}
		}
		return row;
	}

	static byte[] solidPicture(Color color) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** The first row of a table whose key has this value, or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (value != null && value.toString().equals(row.getString(key))) {
				return row;
			}
		}
		return null;
	}

	/** The user that the request's accessToken belongs to, or null. */
	public JSONObject user(Map<String, String> p) {
		String token = p.get("accessToken");
		return token == null || token.isEmpty() ? null : find("users", "token", token);
	}

	public JSONObject userById(Object id) {
		return find("users", "user_id", id);
	}

	/** A user's record without the private keys. */
	public static JSONObject profile(JSONObject user) {
		JSONObject copy = (JSONObject) user.clone();
		for (String key : PRIVATE) {
			copy.remove(key);
		}
		return copy;
	}

	/** Keeps a picture and gives the URL it is served at. */
	public String saveFile(byte[] bytes) {
		String name = UUID.randomUUID() + ".jpg";
		files.put(name, bytes);
		return root() + "files/" + name;
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
