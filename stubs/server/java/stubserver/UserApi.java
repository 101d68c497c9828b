// Part of the stub server, a stand-in for the app's back end written for this project (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * Stub server endpoints: accounts (codes, register, login, passwords) and the user's own profile.
 */
class UserApi {
	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		Store st = s.store;
		// code_type 1: register, 2: find password. The "SMS" goes to the log.
		s.route("user/getUserCode", p -> {
			String phone = p.get("user_Name");
			boolean known = st.find("users", "phone", phone) != null;
			if ("1".equals(p.get("code_type")) && known) {
				return fail("该手机号已注册");
			}
			if ("2".equals(p.get("code_type")) && !known) {
				return fail("该手机号未注册");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			st.codes.put(phone, code);
			System.out.println("SMS code for " + phone + ": " + code);
			return ok();
		});
		s.route("user/reguser", p -> {
			String phone = p.get("user_Name");
			if (!checkCode(st, phone, p.get("user_Code"))) {
				return fail("验证码错误");
			}
			if (st.find("users", "phone", phone) != null) {
				return fail("该手机号已注册");
			}
			JSONObject user = new JSONObject();
			user.put("user_id", st.nextId());
			user.put("phone", phone);
			user.put("pass", p.get("user_Pass"));
			user.put("user_nick", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
			user.put("user_number", user.getString("user_id"));
			user.put("user_pic", "");
			user.put("user_sex", 0);
			user.put("user_age", 0);
			user.put("user_stature", "");
			user.put("user_weight", "");
			user.put("user_city", "");
			user.put("user_isauth", 0);
			st.table("users").add(user);
			return ok(session(user));
		});
		s.route("user/userlogin", p -> {
			JSONObject user = st.find("users", "phone", p.get("user_Name"));
			if (user == null || !user.getString("pass").equals(p.get("user_Pass"))) {
				return fail("账号或密码错误");
			}
			return ok(session(user));
		});
		s.route("user/findUserPass", p -> {
			JSONObject user = st.find("users", "phone", p.get("user_Name"));
			if (user == null) {
				return fail("该手机号未注册");
			}
			if (!checkCode(st, user.getString("phone"), p.get("User_code"))) {
				return fail("验证码错误");
			}
			user.put("pass", p.get("user_Pass"));
			return ok();
		});
		// 上传图片: urlcode is the picture as Base64; the reply names the URL it is served at
		s.route("fileUpload/upload", p -> {
			String code = p.get("urlcode");
			if (code == null || code.isEmpty()) {
				return fail("没有图片");
			}
			JSONObject reply = ok();
			reply.put("pic_url", st.saveFile(Base64.getMimeDecoder().decode(code)));
			return reply;
		});
		s.userRoute("user/getMyinfo", (p, user) -> {
			JSONObject data = Store.profile(user);
			// unmarried until the user says otherwise
			data.putIfAbsent("user_marital", "0");
			return ok(data);
		});
		s.userRoute("user/updateMyInfo", (p, user) -> {
			if (p.get("user_nick") == null || p.get("user_nick").isEmpty()) {
				return fail("请输入昵称");
			}
			for (String key : EDITABLE) {
				if (p.containsKey(key)) {
					user.put(key, p.get(key));
				}
			}
			user.put("user_sex", "1".equals(p.get("user_sex")) ? 1 : 0);
			Integer age = age(p.get("user_birthday"));
			if (age != null) {
				user.put("user_age", age);
			}
			return ok();
		});
		s.userRoute("user/updatePass", (p, user) -> {
			if (!user.getString("pass").equals(p.get("old_Pass"))) {
				return fail("原密码错误");
			}
			user.put("pass", p.get("New_Pass"));
			user.remove("token");
			return ok();
		});
		s.userRoute("user/setPrivacy", (p, user) -> {
			user.put("privacy_pass", p.get("privacyPass"));
			return ok();
		});
		s.userRoute("user/checkPrivacy", (p, user) -> {
			String pass = user.getString("privacy_pass");
			return pass != null && pass.equals(p.get("privacyPass")) ? ok() : fail("密码错误");
		});
		s.route("user/about", p -> {
			JSONObject data = new JSONObject();
			data.put("content", ABOUT);
			return ok(data);
		});
	}

	/** What the edit screen sends besides the token; user_sex is kept as a number. */
	private static final String[] EDITABLE = { "user_pic", "user_resume", "user_nick", "user_birthday", "user_city",
			"user_stature", "user_blood", "user_marital", "user_income", "user_native", "user_constellation",
			"user_education", "user_interests" };
	private static final String ABOUT = "同城交友和购物的应用: 认识身边的人, 参加聚会, 写情书, 逛商城.";

	/** Whole years since a "yyyy-M-d" birthday, or null. */
	private static Integer age(String birthday) {
		try {
			LocalDate born = LocalDate.parse(birthday, DateTimeFormatter.ofPattern("yyyy-M-d"));
			return Period.between(born, LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A code is good once, for the phone it was sent to. */
	private static boolean checkCode(Store st, String phone, String code) {
		return code != null && code.equals(st.codes.remove(phone));
	}

	/** A login gives a new token; the one before stops working. */
	private static JSONObject session(JSONObject user) {
		user.put("token", UUID.randomUUID().toString());
		JSONObject data = new JSONObject();
		data.put("accessToken", user.getString("token"));
		data.put("user_id", user.getString("user_id"));
		return data;
	}
}
