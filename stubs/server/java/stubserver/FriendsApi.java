// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stub server endpoints: nearby posts, parties lists, provinces, cities and areas.
 */
class FriendsApi {
	static final int PAGE_SIZE = 10;
	/** Posts farther than this (metres) are not in the same city. */
	static final double NEAR = 100000;

	static void register(StubServer s) {
		Store st = s.store;
		// Posts near lat/lng, nearest first; no posts (or no position) leaves localdata out
		s.route("Friends/msglist", p -> {
			List<JSONObject> near = new ArrayList<>();
			double lat = number(p.get("lat")), lng = number(p.get("lng"));
			for (JSONObject post : st.table("posts")) {
				double d = Double.isNaN(lat) || Double.isNaN(lng) ? Double.NaN
						: distance(lat, lng, post.getDoubleValue("lat"), post.getDoubleValue("lng"));
				if (d <= NEAR) {
					JSONObject row = withUser(st, post);
					row.put("user_title", row.getString("user_nick"));
					row.put("distance", Math.round(d));
					near.add(row);
				}
			}
			near.sort(Comparator.comparingLong(r -> r.getLongValue("distance")));
			JSONObject reply = ok();
			reply.put("totalpage", (near.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			List<JSONObject> page = page(near, p);
			if (!page.isEmpty()) {
				reply.put("localdata", page);
			}
			return reply;
		});
		// Parties newest first; past the last page there are no more
		s.route("meet/meetlist", p -> {
			List<JSONObject> meets = new ArrayList<>();
			for (JSONObject meet : st.table("parties")) {
				JSONObject row = withUser(st, meet);
				row.put("meetType", row.getString("meet_type"));
				meets.add(0, row);
			}
			List<JSONObject> page = page(meets, p);
			if (page.isEmpty() && pageNo(p) > 1) {
				return fail("已全部加载");
			}
			JSONObject reply = ok();
			reply.put("meets", page);
			return reply;
		});
		s.route("util/getProvinceInfo", p -> places(st, "provinces", null, null, "provinceList"));
		s.route("util/getCityInfo", p -> places(st, "cities", "province_code", p.get("code"), "cityList"));
		s.route("util/getAreaInfo", p -> places(st, "areas", "city_code", p.get("ccode"), "areaList"));
	}

	/** The rows of a places table (those under the parent code, if given) as {code, name}. */
	private static JSONObject places(Store st, String table, String parentKey, String parent, String listName) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : st.table(table)) {
			if (parentKey == null || String.valueOf(parent).equals(row.getString(parentKey))) {
				JSONObject place = new JSONObject();
				place.put("code", row.getString("code"));
				place.put("name", row.getString("name"));
				list.add(place);
			}
		}
		JSONObject reply = ok();
		reply.put(listName, list);
		return reply;
	}

	/** A copy of the row with its publisher's nick, picture, sex, age and stature. */
	static JSONObject withUser(Store st, JSONObject row) {
		JSONObject copy = (JSONObject) row.clone();
		JSONObject user = st.userById(row.getString("user_id"));
		if (user != null) {
			for (String key : new String[] { "user_nick", "user_pic", "user_sex", "user_age", "user_stature" }) {
				copy.put(key, user.get(key));
			}
		}
		return copy;
	}

	private static int pageNo(Map<String, String> p) {
		double n = number(p.get("page"));
		return Double.isNaN(n) || n < 1 ? 1 : (int) n;
	}

	private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
		int from = Math.min(rows.size(), (pageNo(p) - 1) * PAGE_SIZE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
