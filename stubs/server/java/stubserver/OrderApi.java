// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stub server endpoints: cart, addresses and orders. order_type "0" unpaid, "1" paid (or cash on
 * delivery), "2" finished; pay_type 1 online, 2 cash on delivery.
 */
class OrderApi {
	private static final int PAGE_SIZE = 10;

	static void register(StubServer s) {
		Store st = s.store;
		s.userRoute("order/addCar", (p, user) -> {
			JSONObject good = st.find("goods", "good_id", p.get("good_id"));
			if (good == null) {
				return fail("商品不存在");
			}
			int num = toInt(p.get("good_num"));
			JSONObject car = null;
			for (JSONObject row : mine(st, "carts", user)) {
				if (row.getString("good_id").equals(good.getString("good_id"))
						&& row.getString("color_name").equals(p.get("color_name"))
						&& row.getString("size_name").equals(p.get("size_name"))) {
					car = row;
				}
			}
			int total = num + (car == null ? 0 : car.getIntValue("good_num"));
			if (num < 1 || total > good.getIntValue("inventory")) {
				return fail("库存不足");
			}
			if (car == null) {
				car = new JSONObject();
				car.put("car_id", Integer.valueOf(st.nextId()));
				car.put("user_id", user.getString("user_id"));
				car.put("good_id", good.getString("good_id"));
				car.put("color_name", p.get("color_name"));
				car.put("size_name", p.get("size_name"));
				car.put("add_time", Store.now());
				st.table("carts").add(car);
			}
			car.put("good_num", total);
			return ok();
		});
		s.userRoute("order/carList", (p, user) -> {
			JSONArray goods = new JSONArray();
			for (JSONObject car : page(mine(st, "carts", user), p)) {
				JSONObject good = st.find("goods", "good_id", car.get("good_id"));
				if (good == null) {
					continue;
				}
				JSONObject row = (JSONObject) car.clone();
				row.put("good_num", car.getString("good_num"));
				row.put("good_name", good.getString("good_name"));
				row.put("good_pic", good.getString("good_pic"));
				row.put("preferential_price", good.getString("preferential_price"));
				row.put("inventory", good.getIntValue("inventory"));
				goods.add(row);
			}
			JSONObject data = new JSONObject();
			data.put("goods", goods);
			return ok(data);
		});
		s.userRoute("order/deletecart", (p, user) -> {
			JSONObject car = own(st, "carts", "car_id", p.get("car_id"), user);
			if (car == null) {
				return fail("购物车里没有该商品");
			}
			st.table("carts").remove(car);
			return ok();
		});
		// The default address comes first; no address at all is a failure (the settle screen needs one)
		s.userRoute("user/getAddresslist", (p, user) -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject row : mine(st, "addresses", user)) {
				list.add("1".equals(row.getString("is_default")) ? 0 : list.size(), row);
			}
			if (list.isEmpty()) {
				return fail("您还没有收货地址");
			}
			JSONObject reply = ok();
			reply.put("addresses", page(list, p));
			return reply;
		});
		s.userRoute("user/add_address", (p, user) -> {
			if (empty(p.get("link_man")) || empty(p.get("telphone")) || empty(p.get("province"))
					|| empty(p.get("address_detail"))) {
				return fail("地址信息不完整");
			}
			JSONObject row = new JSONObject();
			row.put("address_id", st.nextId());
			row.put("user_id", user.getString("user_id"));
			row.put("link_man", p.get("link_man"));
			row.put("telphone", p.get("telphone"));
			row.put("zip_code", p.get("zip_code"));
			row.put("province", p.get("province"));
			row.put("city", p.get("City"));
			row.put("area", p.get("district"));
			row.put("address_detail", p.get("address_detail"));
			boolean first = mine(st, "addresses", user).isEmpty();
			st.table("addresses").add(row);
			makeDefault(st, user, "1".equals(p.get("is_default")) || first ? row : null);
			JSONObject reply = ok();
			reply.put("message", "添加成功");
			return reply;
		});
		s.userRoute("user/set_address_default", (p, user) -> {
			JSONObject row = own(st, "addresses", "address_id", p.get("address_id"), user);
			if (row == null) {
				return fail("地址不存在");
			}
			makeDefault(st, user, row);
			JSONObject reply = ok();
			reply.put("message", "设置成功");
			return reply;
		});
		// goods: [{good_id, good_num, color_name, size_name, car_id}], car_id 0 when bought at once
		s.userRoute("order/confirmedOrder", (p, user) -> {
			JSONArray wanted = empty(p.get("goods")) ? new JSONArray() : JSON.parseArray(p.get("goods"));
			if (wanted.isEmpty()) {
				return fail("您还没有选择商品");
			}
			if (empty(p.get("link_man")) || empty(p.get("address"))) {
				return fail("请添加收货地址");
			}
			JSONArray goods = new JSONArray();
			BigDecimal price = BigDecimal.ZERO;
			for (int i = 0; i < wanted.size(); i++) {
				JSONObject w = wanted.getJSONObject(i);
				JSONObject good = st.find("goods", "good_id", w.getString("good_id"));
				int num = toInt(w.getString("good_num"));
				if (good == null || num < 1) {
					return fail("商品不存在");
				}
				JSONObject item = new JSONObject();
				item.put("good_id", good.getString("good_id"));
				item.put("good_name", good.getString("good_name"));
				item.put("good_pic", good.getString("good_pic"));
				item.put("color_name", w.getString("color_name"));
				item.put("size_name", w.getString("size_name"));
				item.put("good_num", String.valueOf(num));
				item.put("preferential_price", good.getBigDecimal("preferential_price"));
				price = price.add(good.getBigDecimal("preferential_price").multiply(BigDecimal.valueOf(num)));
				goods.add(item);
			}
			for (int i = 0; i < wanted.size(); i++) {
				JSONObject car = own(st, "carts", "car_id", wanted.getJSONObject(i).getString("car_id"), user);
				st.table("carts").remove(car);
			}
			JSONObject order = new JSONObject();
			String id = st.nextId();
			order.put("order_id", id);
			order.put("order_no", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + id);
			order.put("order_time", Store.now());
			order.put("user_id", user.getString("user_id"));
			order.put("order_type", "0");
			order.put("pay_type", 0);
			order.put("order_price", price.stripTrailingZeros().toPlainString());
			order.put("link_man", p.get("link_man"));
			order.put("telephone", p.get("telphone"));
			order.put("address", p.get("address"));
			order.put("zip_code", p.get("zip_code"));
			order.put("privilege", "0");
			order.put("remark", "");
			order.put("goods", goods);
			st.table("orders").add(order);
			JSONObject data = new JSONObject();
			data.put("order_id", id);
			data.put("order_no", order.getString("order_no"));
			data.put("order_time", order.getString("order_time"));
			data.put("order_price", order.getString("order_price"));
			return ok(data);
		});
		// pay_type 1 paid online, 2 cash on delivery: either way the order moves on to "1"
		s.userRoute("order/paystatus", (p, user) -> {
			JSONObject order = own(st, "orders", "order_no", p.get("order_no"), user);
			if (order == null || !"0".equals(order.getString("order_type"))) {
				return fail("订单不存在或已付款");
			}
			int payType = toInt(p.get("pay_type"));
			if (payType != 1 && payType != 2) {
				return fail("支付方式错误");
			}
			order.put("pay_type", payType);
			order.put("order_type", "1");
			return ok();
		});
		s.userRoute("order/confirmOrder", (p, user) -> {
			JSONObject order = own(st, "orders", "order_id", p.get("order_id"), user);
			if (order == null || !"1".equals(order.getString("order_type"))) {
				return fail("订单不能确认收货");
			}
			order.put("order_type", "2");
			return ok();
		});
		// The finished tab asks for order_type "3"; finished orders are stored as "2"
		s.userRoute("order/Myorderlist", (p, user) -> {
			String type = "3".equals(p.get("order_type")) ? "2" : p.get("order_type");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject order : mine(st, "orders", user)) {
				if (order.getString("order_type").equals(type)) {
					list.add(0, order);
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject order : page(list, p)) {
				rows.add(row(order));
			}
			JSONObject data = new JSONObject();
			if (!rows.isEmpty()) {
				data.put("order_list", rows);
			}
			return ok(data);
		});
		s.userRoute("order/orderinfo", (p, user) -> {
			JSONObject order = own(st, "orders", "order_id", p.get("order_id"), user);
			return order == null ? fail("订单不存在") : ok(order);
		});
		s.userRoute("order/deleteOrder", (p, user) -> {
			JSONObject order = own(st, "orders", "order_id", p.get("order_id"), user);
			if (order == null) {
				return fail("订单不存在");
			}
			st.table("orders").remove(order);
			return ok();
		});
	}

	/** An order as a row of my orders: the first goods' picture, all names, count and attributes. */
	private static JSONObject row(JSONObject order) {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "order_id", "order_no", "order_time", "order_type", "pay_type", "order_price" }) {
			row.put(key, order.get(key));
		}
		JSONArray goods = order.getJSONArray("goods");
		StringBuilder names = new StringBuilder();
		StringBuilder attrs = new StringBuilder();
		int num = 0;
		for (int i = 0; i < goods.size(); i++) {
			JSONObject g = goods.getJSONObject(i);
			names.append(i > 0 ? " " : "").append(g.getString("good_name"));
			attrs.append(i > 0 ? " " : "").append(g.getString("color_name")).append("/").append(g.getString("size_name"));
			num += g.getIntValue("good_num");
		}
		row.put("good_pic", goods.getJSONObject(0).getString("good_pic"));
		row.put("goods_name", names.toString());
		row.put("good_attr", attrs.toString());
		row.put("good_num", String.valueOf(num));
		return row;
	}

	private static void makeDefault(Store st, JSONObject user, JSONObject chosen) {
		if (chosen == null) {
			return;
		}
		for (JSONObject row : mine(st, "addresses", user)) {
			row.put("is_default", row == chosen ? "1" : "0");
		}
	}

	private static List<JSONObject> mine(Store st, String table, JSONObject user) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : st.table(table)) {
			if (user.getString("user_id").equals(row.getString("user_id"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The user's row of a table whose key has this value, or null. */
	private static JSONObject own(Store st, String table, String key, String value, JSONObject user) {
		for (JSONObject row : mine(st, table, user)) {
			if (value != null && value.equals(row.getString(key))) {
				return row;
			}
		}
		return null;
	}

	private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
		int from = (Math.max(1, toInt(p.get("page"))) - 1) * PAGE_SIZE;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size()));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
