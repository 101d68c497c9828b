// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stub server endpoints: publishing posts and parties, my publications and deleting them.
 * (Picture upload, fileUpload/upload, is in UserApi.)
 */
class PublishApi {
	static final int PAGE_SIZE = 10;
	static final String[] MEET_TYPES = { "", "旅游", "电影", "吃饭", "运动", "KTV", "其他" };
	static final String[] PARTY_KEYS = { "title", "meet_type", "pay_type", "link_man", "telphone",
			"person_num", "meet_sex", "address", "meet_time", "end_time", "meet_detail" };

	static void register(StubServer s) {
		Store st = s.store;
		// 发布同城交友: at the coordinates the app sends, pictures as "url@url@"
		s.userRoute("user/information", (p, user) -> {
			if (empty(p.get("content"))) {
				return fail("请输入内容");
			}
			JSONObject post = new JSONObject();
			post.put("msg_id", st.nextId());
			post.put("user_id", user.getString("user_id"));
			post.put("content", p.get("content"));
			post.put("pics", pics(p.get("pic_url")));
			post.put("lat", p.get("lat"));
			post.put("lng", p.get("lng"));
			post.put("district", user.getString("user_city"));
			post.put("add_time", Store.now());
			post.put("browsernum", 0);
			st.table("posts").add(post);
			return ok();
		});
		s.userRoute("user/party", (p, user) -> {
			if (empty(p.get("title"))) {
				return fail("请输入聚会标题");
			}
			JSONObject party = new JSONObject();
			party.put("meet_id", st.nextId());
			party.put("user_id", user.getString("user_id"));
			for (String key : PARTY_KEYS) {
				party.put(key, p.get(key));
			}
			party.put("pics", pics(p.get("pic_url")));
			party.put("browsernum", 0);
			party.put("praise_num", 0);
			party.put("add_time", Store.now());
			st.table("parties").add(party);
			return ok();
		});
		// req_type 0: my posts (localdata), 1: my parties (meets), newest first, paged
		s.userRoute("user/myPublish", (p, user) -> {
			boolean parties = "1".equals(p.get("req_type"));
			JSONArray mine = new JSONArray();
			for (JSONObject row : st.table(parties ? "parties" : "posts")) {
				if (user.getString("user_id").equals(row.getString("user_id"))) {
					JSONObject mineRow = withUser((JSONObject) row.clone(), user);
					if (parties) {
						// this list prints the type's name
						mineRow.put("meet_type", MEET_TYPES[Integer.parseInt(row.getString("meet_type"))]);
					}
					mine.add(0, mineRow);
				}
			}
			int page = p.get("page") == null ? 1 : Math.max(1, Integer.parseInt(p.get("page")));
			int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
			JSONObject reply = ok();
			reply.put(parties ? "meets" : "localdata", mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE)));
			return reply;
		});
		s.userRoute("user/messageDel", (p, user) -> delete(st, p, user, "posts", "msg_id"));
		s.userRoute("user/partyDel", (p, user) -> delete(st, p, user, "parties", "meet_id"));
	}

	/** A row of my own as the lists show it: the author's picture, name, sex, age and height. */
	static JSONObject withUser(JSONObject row, JSONObject user) {
		row.put("user_pic", user.getString("user_pic"));
		row.put("user_title", user.getString("user_nick"));
		row.put("user_sex", user.getIntValue("user_sex"));
		row.put("user_age", user.getString("user_age"));
		row.put("user_stature", user.getString("user_stature"));
		row.put("distance", 0);
		return row;
	}

	private static JSONObject delete(Store st, Map<String, String> p, JSONObject user, String table, String key) {
		JSONObject row = st.find(table, key, p.get(key));
		if (row == null || !user.getString("user_id").equals(row.getString("user_id"))) {
			return fail("没有这条发布");
		}
		st.table(table).remove(row);
		return ok();
	}

	static JSONArray pics(String urls) {
		JSONArray pics = new JSONArray();
		for (String url : (urls == null ? "" : urls).split("@")) {
			if (!url.isEmpty()) {
				pics.add(url);
			}
		}
		return pics;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
