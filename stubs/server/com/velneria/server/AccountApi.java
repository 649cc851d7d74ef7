/* Part of the replacement backend server (see StubServer): version check, member accounts, SMS codes, feedback and the collected goods. */
package com.velneria.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

class AccountApi {

	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		s.on("findVersionAndroid", req -> {
			if (!s.db.has("version")) {
				return StubServer.answer("B", "暂无版本信息");
			}
			JSONObject json = StubServer.answer("A", null);
			json.put("dataList", new JSONArray().put(s.db.getJSONObject("version")));
			return json;
		});
		s.on("login", req -> {
			String openId = req.p("openId");
			JSONObject member = openId.isEmpty() ? s.find("members", "account", req.p("account")) : s.find("members", "openId", openId);
			if (member == null || openId.isEmpty() && !member.getString("password").equals(req.p("password"))) {
				return StubServer.answer("B", "帐号或密码错误");
			}
			return loginAnswer(s, member);
		});
		StubServer.Endpoint sendCode = req -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			codes(s).put(req.p("phone"), code);
			System.out.println("SMS to " + req.p("phone") + ": code " + code);
			return StubServer.answer("A", null);
		};
		s.on("sendPhoneAuthForRegister", sendCode);
		s.on("sendPhoneAuth", sendCode);
		s.on("memberRegisterForPhone", req -> {
			if (!req.p("openId").isEmpty()) {
				// a QQ user: the first sign-in adds the member, later ones find it
				if (s.find("members", "openId", req.p("openId")) == null) {
					addMember(s, req).put("openId", req.p("openId"));
				}
				return StubServer.answer("A", null);
			}
			String account = req.p("account");
			String sent = codes(s).optString(account, null);
			if (sent == null) {
				return StubServer.answer("NS", "请先获取验证码");
			}
			if (!sent.equals(req.p("authNum"))) {
				return StubServer.answer("C", "验证码错误");
			}
			if (s.find("members", "account", account) != null) {
				return StubServer.answer("B", "此帐户已被注册");
			}
			codes(s).remove(account);
			addMember(s, req).put("account", account).put("password", req.p("password"));
			return StubServer.answer("A", null);
		});
		s.on("setThirdpartyAccountAndPassword", req -> {
			JSONObject member = req.member();
			String account = req.p("account");
			if (s.find("members", "account", account) != null) {
				return StubServer.answer("C", "该账号已被绑定");
			}
			if (!req.p("authNum").equals(codes(s).optString(account, null))) {
				return StubServer.answer("B", "验证码错误");
			}
			codes(s).remove(account);
			member.put("account", account).put("password", req.p("password")).put("province", req.p("province")).put("city", req.p("city"));
			return StubServer.answer("A", null).put("memberInfo", memberInfo(member));
		});
		s.on("findPassword", req -> {
			String phone = req.p("phone");
			String sent = codes(s).optString(phone, null);
			if (sent == null) {
				return StubServer.answer("C", "没有获取验证码");
			}
			if (!sent.equals(req.p("authNum"))) {
				return StubServer.answer("D", "验证码错误");
			}
			JSONObject member = s.find("members", "account", phone);
			if (member == null) {
				return StubServer.answer("B", "该手机号未注册");
			}
			codes(s).remove(phone);
			member.put("password", "123456");
			System.out.println("SMS to " + phone + ": password reset to 123456");
			return StubServer.answer("A", null);
		});
		s.on("updatePasswordForPhone", req -> {
			JSONObject member = req.member();
			if (!member.getString("password").equals(req.p("oldPassword"))) {
				return StubServer.answer("B", "原密码错误");
			}
			member.put("password", req.p("newPassword"));
			return StubServer.answer("A", null);
		});
		s.on("updateMemberInfoForPhone", req -> {
			JSONObject member = req.member();
			String account = req.p("account");
			if (account.isEmpty()) {
				member.put("name", req.p("userName")).put("sex", req.p("sex")).put("birthday", req.p("birthday"));
				return StubServer.answer("A", null);
			}
			// a new mobile number, confirmed by the code sent to it
			if (!req.p("authNum").equals(codes(s).optString(account, null))) {
				return StubServer.answer("B", "验证码错误！");
			}
			if (s.find("members", "account", account) != null) {
				return StubServer.answer("B", "此帐户已被注册");
			}
			codes(s).remove(account);
			member.put("account", account);
			return StubServer.answer("A", null);
		});
		s.on("updateMemberImageForPhone", req -> {
			JSONObject member = req.member();
			if (!req.files.containsKey("file")) {
				return StubServer.answer("B", "请选择头像");
			}
			member.put("photo", req.files.get("file"));
			return StubServer.answer("A", null);
		});
		s.on("saveFeedbackForPhone", req -> {
			JSONObject member = req.member();
			s.db.getJSONArray("feedbacks").put(new JSONObject().put("memberId", member.getString("id"))
					.put("feedbackMessage", req.p("feedbackMessage")).put("contactInformation", req.p("contactInformation")));
			return StubServer.answer("A", null);
		});
		s.on("findHTMLMyGoods", req -> {
			String memberId = req.member().getString("id");
			JSONArray collects = s.db.getJSONArray("collects");
			JSONArray items = new JSONArray();
			for (int i = 0; i < collects.length(); i++) {
				JSONObject goods = s.find("goods", "id", collects.getJSONObject(i).getString("goodsId"));
				if (memberId.equals(collects.getJSONObject(i).getString("memberId")) && goods != null) {
					int count = 0;
					for (int j = 0; j < collects.length(); j++) {
						count += goods.getString("id").equals(collects.getJSONObject(j).getString("goodsId")) ? 1 : 0;
					}
					items.put(SaleApi.listItem(goods).put("goodsTitle", goods.getString("title"))
							.put("goodsDetail", goods.getString("detail")).put("collectCount", String.valueOf(count)));
				}
			}
			return StubServer.page(StubServer.answer("A", null), items, req);
		});
	}

	/** phone -> the last SMS code sent to it; a use takes it away. */
	private static JSONObject codes(StubServer s) throws Exception {
		return s.db.getJSONObject("smsCodes");
	}

	/** A new member from a registration's fields, with its IM password and the uploaded avatar. */
	private static JSONObject addMember(StubServer s, Req req) throws Exception {
		String sex = req.p("sex");
		JSONObject member = new JSONObject().put("id", s.newId()).put("name", req.p("name"))
				.put("sex", "f".equals(sex) || "女".equals(sex) ? "f" : "m").put("birthday", req.p("birthday"))
				.put("imPassword", "im-" + Integer.toHexString(RANDOM.nextInt())).put("province", req.p("province"))
				.put("city", req.p("city")).put("password", "").put("photo", req.file("file"));
		s.db.getJSONArray("members").put(member);
		return member;
	}

	/** What LoginParser and the login screens read for a member who logged in. */
	static JSONObject loginAnswer(StubServer s, JSONObject member) throws Exception {
		JSONObject json = StubServer.answer("A", null);
		json.put("authId", s.login(member.getString("id")));
		json.put("memberId", member.getString("id"));
		json.put("isMember", member.optString("isMember", "Y"));
		json.put("haveAccount", member.optString("account").isEmpty() ? "N" : "Y");
		json.put("memberInfo", memberInfo(member));
		return json;
	}

	private static JSONObject memberInfo(JSONObject member) throws Exception {
		JSONObject info = new JSONObject();
		info.put("name", member.getString("name"));
		info.put("sex", member.getString("sex"));
		info.put("showBirthday", member.getString("birthday"));
		info.put("photo", member.getString("photo"));
		info.put("myPhoto", new JSONObject().put("path", member.getString("photo")));
		info.put("accountor", new JSONObject().put("account", member.optString("account")).put("password", member.getString("imPassword")));
		return info;
	}
}
