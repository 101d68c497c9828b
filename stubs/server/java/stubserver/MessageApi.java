// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stub server endpoints: love mailbox letters. Table "letters": message_id, from_id, to_id,
 * content, add_time, is_read int (read by to_id); the table's order is the order sent.
 */
class MessageApi {
	private static final int PAGE_SIZE = 10;

	static void register(StubServer s) {
		final Store st = s.store;
		// the user's conversations, newest first: the other user and the newest letter of each
		s.userRoute("message/message_list", (p, me) -> {
			String myId = me.getString("user_id");
			List<JSONObject> rows = new ArrayList<>();
			List<String> seen = new ArrayList<>();
			List<JSONObject> letters = st.table("letters");
			for (int i = letters.size() - 1; i >= 0; i--) {
				JSONObject letter = letters.get(i);
				String other = partner(letter, myId);
				if (other == null) {
					continue;
				}
				if (seen.contains(other)) {
					// an older unread letter still marks the conversation
					if (unreadTo(letter, myId)) {
						rows.get(seen.indexOf(other)).put("is_read", 0);
					}
					continue;
				}
				seen.add(other);
				JSONObject user = st.userById(other);
				JSONObject row = new JSONObject();
				row.put("message_id", letter.getString("message_id"));
				row.put("user_id", other);
				row.put("user_nick", user == null ? "" : user.getString("user_nick"));
				row.put("user_pic", user == null ? "" : user.getString("user_pic"));
				row.put("message_content", letter.getString("content"));
				row.put("message_time", letter.getString("add_time"));
				row.put("is_read", unreadTo(letter, myId) ? 0 : 1);
				row.put("type", 0);
				rows.add(row);
			}
			int page = Math.max(1, parseInt(p.get("page")));
			int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
			JSONObject data = new JSONObject();
			data.put("message", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)))));
			return ok(data);
		});
		// the letters between the user and user_id, oldest first; those to the user become read
		s.userRoute("message/message_detail", (p, me) -> {
			String myId = me.getString("user_id");
			JSONArray message = new JSONArray();
			for (JSONObject letter : st.table("letters")) {
				if (!String.valueOf(p.get("user_id")).equals(partner(letter, myId))) {
					continue;
				}
				if (unreadTo(letter, myId)) {
					letter.put("is_read", 1);
				}
				JSONObject sender = st.userById(letter.getString("from_id"));
				JSONObject item = new JSONObject();
				item.put("message_id", letter.getString("message_id"));
				item.put("user_id", letter.getString("from_id"));
				item.put("user_pic", sender == null ? "" : sender.getString("user_pic"));
				item.put("message_content", letter.getString("content"));
				item.put("message_time", letter.getString("add_time"));
				item.put("is_myself", myId.equals(letter.getString("from_id")) ? 1 : 0);
				message.add(item);
			}
			JSONObject data = new JSONObject();
			data.put("message", message);
			return ok(data);
		});
		s.userRoute("message/send_message", (p, me) -> {
			String content = p.get("content");
			if (content == null || content.trim().isEmpty()) {
				return fail("消息不能为空");
			}
			JSONObject to = st.userById(p.get("user_id"));
			if (to == null || to == me) {
				return fail("收信人不存在");
			}
			JSONObject letter = new JSONObject();
			letter.put("message_id", st.nextId());
			letter.put("from_id", me.getString("user_id"));
			letter.put("to_id", to.getString("user_id"));
			letter.put("content", content);
			letter.put("add_time", Store.now());
			letter.put("is_read", 0);
			st.table("letters").add(letter);
			JSONObject reply = ok();
			reply.put("message_id", letter.getString("message_id"));
			return reply;
		});
		// deletes the whole conversation that the letter message_id belongs to
		s.userRoute("message/del_message", (p, me) -> {
			String myId = me.getString("user_id");
			JSONObject letter = st.find("letters", "message_id", p.get("message_id"));
			String other = letter == null ? null : partner(letter, myId);
			if (other == null) {
				return fail("私信不存在");
			}
			for (Iterator<JSONObject> it = st.table("letters").iterator(); it.hasNext();) {
				if (other.equals(partner(it.next(), myId))) {
					it.remove();
				}
			}
			return ok();
		});
	}

	/** The other user of a letter that the user sent or got, else null. */
	private static String partner(JSONObject letter, String myId) {
		if (myId.equals(letter.getString("from_id"))) {
			return letter.getString("to_id");
		}
		return myId.equals(letter.getString("to_id")) ? letter.getString("from_id") : null;
	}

	private static boolean unreadTo(JSONObject letter, String myId) {
		return myId.equals(letter.getString("to_id")) && letter.getIntValue("is_read") == 0;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
