// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stub server endpoints: post and party details, comments, praise, user profiles, follows, reports, search and shake.
 * Tables: comments (on a post: msg_id and pid; on a party: meet_id and replied_id), praises, follows, reports.
 */
class SocialApi {
	private static final int PAGE = 10;
	private static final String[] SIGNS = { "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "魔蝎", "水瓶", "双鱼" };
	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		Store st = s.store;
		s.route("Friends/msgdetail", p -> {
			JSONObject post = st.find("posts", "msg_id", p.get("msg_id"));
			if (post == null) {
				return fail("帖子不存在");
			}
			JSONObject data = withUser(st, (JSONObject) post.clone(), post.get("user_id"));
			data.put("user_title", data.getString("user_nick"));
			return ok(data);
		});
		s.route("Friends/getComments", p -> {
			List<JSONObject> all = comments(st, "msg_id", p.get("msg_id"));
			int page = Math.max(1, parseInt(p.get("page"), 1));
			JSONArray rows = new JSONArray();
			for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
				rows.add(withUser(st, (JSONObject) all.get(i).clone(), all.get(i).get("user_id")));
			}
			JSONObject data = new JSONObject();
			if (page == 1 || !rows.isEmpty()) {
				data.put("comments", rows);
			}
			return ok(data);
		});
		// user_id "-1" is a comment on the post, any other the user it answers
		s.userRoute("Friends/addComment", (p, user) -> {
			if (st.find("posts", "msg_id", p.get("msg_id")) == null) {
				return fail("帖子不存在");
			}
			String to = p.get("user_id");
			JSONObject c = comment(st, user, p.get("Comment_text"), "-1".equals(to) ? null : to);
			if (c == null) {
				return fail("请输入内容");
			}
			c.put("msg_id", p.get("msg_id"));
			c.put("pid", c.containsKey("recipient") ? to : "0");
			st.table("comments").add(c);
			return ok();
		});
		s.route("meet/meetDetail", p -> {
			JSONObject party = st.find("parties", "meet_id", p.get("meet_id"));
			if (party == null) {
				return fail("聚会不存在");
			}
			JSONObject data = (JSONObject) party.clone();
			data.put("meetType", party.get("meet_type"));
			List<JSONObject> all = comments(st, "meet_id", p.get("meet_id"));
			data.put("comments", all.size());
			JSONArray groups = new JSONArray();
			for (JSONObject c : all) {
				if (!"0".equals(c.getString("replied_id"))) {
					continue;
				}
				JSONObject group = withUser(st, (JSONObject) c.clone(), c.get("user_id"));
				JSONArray replies = new JSONArray();
				for (JSONObject r : all) {
					if (c.getString("message_id").equals(r.getString("replied_id"))) {
						replies.add(withUser(st, (JSONObject) r.clone(), r.get("user_id")));
					}
				}
				group.put("comment_replies", replies);
				groups.add(group);
			}
			JSONObject reply = ok(data);
			reply.put("comments", groups);
			return reply;
		});
		s.route("util/getPartBanner", p -> {
			JSONObject data = new JSONObject();
			data.put("banner", st.table("party_banners"));
			return ok(data);
		});
		// replied_id "0" is a comment on the party; a reply to a reply joins the same comment
		s.userRoute("user/repcomment", (p, user) -> {
			if (st.find("parties", "meet_id", p.get("meet_id")) == null) {
				return fail("聚会不存在");
			}
			String replied = p.get("replied_id") == null ? "0" : p.get("replied_id");
			JSONObject target = st.find("comments", "message_id", replied);
			if (!"0".equals(replied) && (target == null || !p.get("meet_id").equals(target.getString("meet_id")))) {
				return fail("评论不存在");
			}
			JSONObject c = comment(st, user, p.get("comment_text"), target == null ? null : p.get("user_id"));
			if (c == null) {
				return fail("请输入内容");
			}
			c.put("meet_id", p.get("meet_id"));
			c.put("replied_id", target == null ? "0" : "0".equals(target.getString("replied_id")) ? replied : target.getString("replied_id"));
			st.table("comments").add(c);
			return ok();
		});
		// type 1: a party (praise_num counts it), 0: a user; once each
		s.userRoute("user/praiseAdd", (p, user) -> {
			String type = p.get("type");
			for (JSONObject row : st.table("praises")) {
				if (row.getString("user_id").equals(user.getString("user_id")) && row.getString("type").equals(type)
						&& row.getString("praise_id").equals(p.get("praise_id"))) {
					return fail("您已经赞过了");
				}
			}
			JSONObject party = "1".equals(type) ? st.find("parties", "meet_id", p.get("praise_id")) : null;
			if (party != null) {
				party.put("praise_num", party.getIntValue("praise_num") + 1);
			} else if (!"0".equals(type) || st.userById(p.get("praise_id")) == null) {
				return fail("点赞对象不存在");
			}
			JSONObject row = new JSONObject();
			row.put("user_id", user.getString("user_id"));
			row.put("type", type);
			row.put("praise_id", p.get("praise_id"));
			st.table("praises").add(row);
			return said("点赞成功");
		});
		// type 1: a post (msg_id), 2: a party (meet_id)
		s.route("user/viewAdd", p -> {
			JSONObject row = "1".equals(p.get("type")) ? st.find("posts", "msg_id", p.get("msg_id"))
					: st.find("parties", "meet_id", p.get("meet_id"));
			if (row == null) {
				return fail("不存在");
			}
			row.put("browsernum", row.getIntValue("browsernum") + 1);
			return ok();
		});
		s.route("user/userinfo", p -> {
			JSONObject user = st.userById(p.get("user_id"));
			if (user == null) {
				return fail("用户不存在");
			}
			JSONObject data = Store.profile(user);
			// unmarried until the user says otherwise
			data.putIfAbsent("user_marital", "0");
			JSONObject me = st.user(p);
			data.put("is_attention", me != null && follow(st, me.getString("user_id"), user.getString("user_id")) != null ? 1 : 0);
			return ok(data);
		});
		s.userRoute("user/attentionUser", (p, me) -> {
			JSONObject other = st.userById(p.get("user_id"));
			if (other == null) {
				return fail("用户不存在");
			}
			if (other == me) {
				return fail("不能关注自己");
			}
			if (follow(st, me.getString("user_id"), other.getString("user_id")) != null) {
				return fail("已经关注过了");
			}
			JSONObject row = new JSONObject();
			row.put("user_id", me.getString("user_id"));
			row.put("attention_id", other.getString("user_id"));
			row.put("add_time", Store.now());
			st.table("follows").add(row);
			return said("关注成功");
		});
		s.userRoute("user/unattention", (p, me) -> {
			JSONObject row = follow(st, me.getString("user_id"), p.get("user_id"));
			if (row == null) {
				return fail("没有关注该用户");
			}
			st.table("follows").remove(row);
			return said("已取消关注");
		});
		// the users I follow, newest first, at the reply's top level
		s.userRoute("user/attentionList", (p, me) -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject row : st.table("follows")) {
				if (row.getString("user_id").equals(me.getString("user_id")) && st.userById(row.get("attention_id")) != null) {
					mine.add(0, st.userById(row.get("attention_id")));
				}
			}
			int page = Math.max(1, parseInt(p.get("page"), 1));
			JSONArray users = new JSONArray();
			for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
				JSONObject u = new JSONObject();
				u.put("user_id", mine.get(i).getString("user_id"));
				u.put("user_name", mine.get(i).getString("user_nick"));
				u.put("user_pic", mine.get(i).getString("user_pic"));
				users.add(u);
			}
			if (users.isEmpty()) {
				return fail(page == 1 ? "暂无关注" : "已无数据");
			}
			JSONObject reply = ok();
			reply.put("users", users);
			return reply;
		});
		// Inform_type 0: 欺诈, 1: 托儿, 2: 广告
		s.userRoute("user/informUser", (p, me) -> {
			JSONObject other = st.userById(p.get("user_id"));
			if (other == null) {
				return fail("用户不存在");
			}
			if (other == me) {
				return fail("不能举报自己");
			}
			JSONObject row = new JSONObject();
			row.put("user_id", me.getString("user_id"));
			row.put("report_id", other.getString("user_id"));
			row.put("inform_type", p.get("Inform_type"));
			row.put("add_time", Store.now());
			st.table("reports").add(row);
			return ok();
		});
		// every condition left empty or "-1" matches anyone
		s.route("user/finduser", p -> {
			JSONObject me = st.user(p);
			JSONArray users = new JSONArray();
			for (JSONObject u : st.table("users")) {
				if (u == me || !matches(u, p)) {
					continue;
				}
				JSONObject row = new JSONObject();
				for (String key : new String[] { "user_id", "user_pic", "user_nick", "user_sex", "user_stature", "user_weight" }) {
					row.put(key, u.get(key));
				}
				row.put("user_base", u.getIntValue("user_age") + "岁 " + (u.getString("user_city") == null ? "" : u.getString("user_city")));
				row.put("is_attention", me != null && follow(st, me.getString("user_id"), u.getString("user_id")) != null ? 1 : 0);
				users.add(row);
			}
			JSONObject data = new JSONObject();
			data.put("users", users);
			return ok(data);
		});
		s.userRoute("Friends/shake", (p, me) -> {
			List<JSONObject> others = new ArrayList<>(st.table("users"));
			others.remove(me);
			if (others.isEmpty()) {
				return fail("没有摇到人");
			}
			JSONObject u = others.get(RANDOM.nextInt(others.size()));
			JSONObject data = new JSONObject();
			data.put("user_id", u.getString("user_id"));
			data.put("user_nick", u.getString("user_nick"));
			data.put("user_pic", u.getString("user_pic"));
			data.put("user_age", u.getString("user_age"));
			data.put("user_sex", String.valueOf(u.getIntValue("user_sex")));
			data.put("address", u.getString("user_city"));
			return ok(data);
		});
	}

	/** {"status":1} with its own message */
	private static JSONObject said(String message) {
		JSONObject reply = ok();
		reply.put("message", message);
		return reply;
	}

	/** A new comment row by this user, answering the user "to" (or none); null when the text is empty. */
	private static JSONObject comment(Store st, JSONObject user, String text, String to) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		JSONObject c = new JSONObject();
		c.put("message_id", st.nextId());
		c.put("user_id", user.getString("user_id"));
		c.put("comment_text", text);
		c.put("comment_time", Store.now());
		JSONObject recipient = st.userById(to);
		if (recipient != null) {
			c.put("recipient", recipient.getString("user_nick"));
		}
		return c;
	}

	/** The comments on one post (key msg_id) or party (key meet_id), oldest first. */
	private static List<JSONObject> comments(Store st, String key, String id) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : st.table("comments")) {
			if (id != null && id.equals(c.getString(key))) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** Adds the public facts of a user to a row. */
	private static JSONObject withUser(Store st, JSONObject row, Object userId) {
		JSONObject user = st.userById(userId);
		if (user != null) {
			for (String key : new String[] { "user_nick", "user_pic", "user_sex", "user_age", "user_stature" }) {
				row.put(key, user.get(key));
			}
		}
		return row;
	}

	private static JSONObject follow(Store st, String userId, String attentionId) {
		for (JSONObject row : st.table("follows")) {
			if (row.getString("user_id").equals(userId) && row.getString("attention_id").equals(attentionId)) {
				return row;
			}
		}
		return null;
	}

	private static boolean unset(String v) {
		return v == null || v.isEmpty() || v.equals("-1");
	}

	private static int parseInt(String v, int otherwise) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Whether the user meets the search's conditions. */
	private static boolean matches(JSONObject u, Map<String, String> p) {
		String sex = p.get("user_sex");
		if (!unset(sex) && parseInt(sex, -1) != u.getIntValue("user_sex")) {
			return false;
		}
		int age = u.getIntValue("user_age");
		if (!unset(p.get("start_age")) && age < parseInt(p.get("start_age"), 0)
				|| !unset(p.get("end_age")) && age > parseInt(p.get("end_age"), 0)) {
			return false;
		}
		String[] stature = p.get("user_stature") == null ? new String[0] : p.get("user_stature").split("~");
		int height = parseInt(u.getString("user_stature"), -1);
		if (stature.length > 0 && !unset(stature[0]) && height < parseInt(stature[0], 0)
				|| stature.length > 1 && !unset(stature[1]) && (height < 0 || height > parseInt(stature[1], 0))) {
			return false;
		}
		String sign = p.get("user_constellation");
		int index = parseInt(sign, 0);
		if (!unset(sign) && (index < 1 || index > SIGNS.length || !contains(u.getString("user_constellation"), SIGNS[index - 1]))) {
			return false;
		}
		for (String key : new String[] { "user_interests", "user_city", "user_native" }) {
			if (!unset(p.get(key)) && !contains(u.getString(key), p.get(key)) && !contains(p.get(key), u.getString(key))) {
				return false;
			}
		}
		for (String key : new String[] { "user_isauth", "user_marital", "user_education", "user_income" }) {
			if (!unset(p.get(key)) && !p.get(key).equals(u.getString(key))) {
				return false;
			}
		}
		return true;
	}

	private static boolean contains(String text, String part) {
		return text != null && part != null && !text.isEmpty() && !part.isEmpty() && text.contains(part);
	}
}
