// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stub server endpoints: mall categories, banners, goods, favourites.
 * Tables: categories (category_id, parent_id, category_name, category_pic), banners (id, image,
 * city; "" for every city), goods (the fields of seed.json), collects (user_id, good_id, add_time).
 */
class MallApi {
	static final int GOODS_PAGE = 4;
	static final int COLLECT_PAGE = 10;
	private static final String[] LIST_KEYS = { "good_id", "good_name", "good_pic", "good_price", "preferential_price", "sales_num" };

	static void register(StubServer s) {
		Store st = s.store;
		s.route("category/sub_category", p -> {
			JSONArray categorys = new JSONArray();
			for (JSONObject c : st.table("categories")) {
				if (c.getString("parent_id").equals(p.get("category_id"))) {
					categorys.add(pick(c, "category_id", "category_name", "category_pic"));
				}
			}
			JSONObject data = new JSONObject();
			data.put("categorys", categorys);
			return ok(data);
		});
		s.route("util/getbanner", p -> {
			String city = p.get("city") == null ? "" : p.get("city");
			JSONArray banner = new JSONArray();
			for (JSONObject b : st.table("banners")) {
				String bc = b.getString("city");
				if (bc == null || bc.isEmpty() || bc.equals(city)) {
					banner.add(pick(b, "id", "image"));
				}
			}
			JSONObject data = new JSONObject();
			data.put("banner", banner);
			return ok(data);
		});
		// desc_type 0 综合 (as listed), 1 最新 (add_time), 2 最热 (favourites), 3 销量 (sales_num);
		// a page past the end has no "goods"
		s.route("good/good_list", p -> {
			List<JSONObject> goods = new ArrayList<>();
			for (JSONObject g : st.table("goods")) {
				if (g.getString("category_id").equals(p.get("category_id"))) {
					goods.add(g);
				}
			}
			sort(st, goods, p.get("desc_type"));
			int page = Math.max(1, parseInt(p.get("page")));
			JSONObject data = new JSONObject();
			int from = (page - 1) * GOODS_PAGE;
			if (from < goods.size()) {
				JSONArray list = new JSONArray();
				for (JSONObject g : goods.subList(from, Math.min(goods.size(), from + GOODS_PAGE))) {
					list.add(pick(g, LIST_KEYS));
				}
				data.put("goods", list);
			}
			return ok(data);
		});
		// is_collected "1" only when the token's user has it among the favourites
		s.route("good/good_detail", p -> {
			JSONObject good = st.find("goods", "good_id", p.get("good_id"));
			if (good == null) {
				return fail("商品不存在");
			}
			JSONObject data = (JSONObject) good.clone();
			JSONObject user = st.user(p);
			if (user != null && collect(st, user, good.getString("good_id")) != null) {
				data.put("is_collected", "1");
			}
			JSONArray rec = new JSONArray();
			for (JSONObject g : st.table("goods")) {
				if (rec.size() < 4 && g != good && g.getString("category_id").equals(good.getString("category_id"))) {
					rec.add(pick(g, "good_id", "good_name", "good_pic"));
				}
			}
			data.put("recommend_good", rec);
			return ok(data);
		});
		s.userRoute("collect/collect_good", (p, user) -> {
			if (st.find("goods", "good_id", p.get("good_id")) == null) {
				return fail("商品不存在");
			}
			if (collect(st, user, p.get("good_id")) != null) {
				return fail("已收藏过该商品");
			}
			JSONObject c = new JSONObject();
			c.put("user_id", user.getString("user_id"));
			c.put("good_id", p.get("good_id"));
			c.put("add_time", Store.now());
			st.table("collects").add(c);
			return ok();
		});
		// top-level "goods", newest favourite first; an empty array past the end
		s.userRoute("user/myCollect", (p, user) -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject c : st.table("collects")) {
				if (c.getString("user_id").equals(user.getString("user_id"))) {
					mine.add(0, c);
				}
			}
			int from = (Math.max(1, parseInt(p.get("page"))) - 1) * COLLECT_PAGE;
			JSONArray goods = new JSONArray();
			for (int i = from; i < mine.size() && i < from + COLLECT_PAGE; i++) {
				JSONObject g = st.find("goods", "good_id", mine.get(i).getString("good_id"));
				if (g != null) {
					goods.add(pick(g, LIST_KEYS));
				}
			}
			JSONObject reply = ok();
			reply.put("goods", goods);
			return reply;
		});
		s.userRoute("user/deleteCollect", (p, user) -> {
			JSONObject c = collect(st, user, p.get("good_id"));
			if (c == null) {
				return fail("没有收藏该商品");
			}
			st.table("collects").remove(c);
			JSONObject reply = ok();
			reply.put("message", "已取消收藏");
			return reply;
		});
	}

	private static JSONObject collect(Store st, JSONObject user, String goodId) {
		for (JSONObject c : st.table("collects")) {
			if (c.getString("user_id").equals(user.getString("user_id")) && c.getString("good_id").equals(goodId)) {
				return c;
			}
		}
		return null;
	}

	private static void sort(final Store st, List<JSONObject> goods, String type) {
		final String t = type == null ? "0" : type;
		if (t.equals("0")) {
			return;
		}
		Collections.sort(goods, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (t.equals("1")) {
					return b.getString("add_time").compareTo(a.getString("add_time"));
				}
				int c = t.equals("2") ? favourites(st, b) - favourites(st, a) : 0;
				return c != 0 ? c : b.getIntValue("sales_num") - a.getIntValue("sales_num");
			}
		});
	}

	private static int favourites(Store st, JSONObject good) {
		int n = 0;
		for (JSONObject c : st.table("collects")) {
			if (c.getString("good_id").equals(good.getString("good_id"))) {
				n++;
			}
		}
		return n;
	}

	private static JSONObject pick(JSONObject row, String... keys) {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, row.get(key));
		}
		return out;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
