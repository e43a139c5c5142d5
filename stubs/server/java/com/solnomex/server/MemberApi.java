/*
 * Backend replacement, member endpoints: SMS login and codes, third-party sign-in, tokens,
 * profile and VIP state, pay password, balance records, prepaid cards, addresses, feedback and
 * sharing.
 */
package com.solnomex.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.solnomex.server.Server.o;
import static com.solnomex.server.Store.fmt;
import static com.solnomex.server.Store.money;
import static com.solnomex.server.Store.now;
import static com.solnomex.server.Store.s;

final class MemberApi {

	private MemberApi() {
	}

	static boolean validMobile(String m) {
		return m != null && m.matches("1\\d{10}");
	}

	/** The UserResponse fields of a member. */
	static Map<String, Object> user(Store st, Store.Member m) {
		return o("userId", m.id, "name", m.name, "mobile", m.mobile, "phone", m.mobile, "email", "",
				"money", money(m.money), "exclusiveMoney", money(m.exclusiveMoney),
				"hasPayPwd", m.payPwd != null ? "true" : "false", "point", "0", "portrait", "",
				"isVip", st.isVip(m) ? "1" : "0");
	}

	/** UserResponse with a fresh access token and the member's refresh token. */
	static Map<String, Object> login(Store st, Store.Member m) {
		Map<String, Object> u = user(st, m);
		u.put("token", st.issueToken(m));
		u.put("refreshToken", m.refreshToken);
		u.put("expiresIn", String.valueOf(Store.tokenTtl() / 1000));
		return u;
	}

	static void register(Server s) {
		s.on("member/fetchAuthCode", r -> {
			String mobile = r.p("mobile", "");
			String type = r.p("type", "");
			if (!validMobile(mobile))
				throw new Server.ApiError(504, "请输入正确的手机号");
			if (type.equals("chgnewphone") && r.store.byMobile(mobile) != null)
				throw new Server.ApiError(504, "该手机号已被注册");
			if (type.equals("chgoldphone") && r.store.byMobile(mobile) == null)
				throw new Server.ApiError(504, "该手机号未注册");
			r.store.sendCode(mobile, type);
			return o();
		});

		s.on("member/fetchThirdAuthCode", r -> {
			r.member();
			String mobile = r.p("mobile", "");
			if (!validMobile(mobile))
				throw new Server.ApiError(504, "请输入正确的手机号");
			// the bind screen verifies it with the type "regist" (setMemberInfo)
			r.store.sendCode(mobile, "regist");
			return o();
		});

		s.on("member/checkAuthCode", r -> {
			Store.Member m = r.member();
			String mobile = r.p("mobile", "");
			String type = r.p("type", "");
			if (type.equals("chgoldphone") && !mobile.equals(m.mobile))
				throw new Server.ApiError(500, "手机号与当前账号不符");
			if (!r.store.checkCode(mobile, type, r.p("verifyCode")))
				throw new Server.ApiError(500, "验证码错误");
			if (type.equals("chgoldphone"))
				m.oldPhoneVerifiedAt = now();
			return o();
		});

		s.on("member/verifySMSLogin", r -> {
			String mobile = r.p("mobile", "");
			if (!validMobile(mobile))
				throw new Server.ApiError(500, "请输入正确的手机号");
			if (!r.store.checkCode(mobile, "", r.p("verifyCode")))
				throw new Server.ApiError(500, "验证码错误");
			Store.Member m = r.store.byMobile(mobile);
			if (m == null)
				m = r.store.newMember(mobile);
			return login(r.store, m);
		});

		s.on("member/loginByQQ", r -> thirdLogin(r, "qq", r.p("openId", null)));
		s.on("member/loginByWeibo", r -> thirdLogin(r, "weibo", r.p("accessToken", null)));
		s.on("member/loginByWechat", r -> thirdLogin(r, "wechat", r.p("unionId", r.p("openId", null))));

		s.on("member/checkBindPhone", r -> !r.member().mobile.isEmpty());

		s.on("member/setMemberInfo", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			String mobile = r.p("mobile", "");
			String type = r.p("type", "");
			if (!validMobile(mobile))
				throw new Server.ApiError(500, "请输入正确的手机号");
			Store.Member owner = st.byMobile(mobile);
			if (type.equals("chgnewphone")) {
				if (now() - m.oldPhoneVerifiedAt > 30 * 60 * 1000L)
					throw new Server.ApiError(500, "请先验证原手机号");
				if (!st.checkCode(mobile, type, r.p("verifyCode")))
					throw new Server.ApiError(500, "验证码错误");
				if (owner != null && owner != m)
					throw new Server.ApiError(500, "该手机号已被注册");
				m.mobile = mobile;
				m.oldPhoneVerifiedAt = 0;
			} else {
				String code = r.p("verifyCode");
				if (!st.checkCode(mobile, type, code))
					throw new Server.ApiError(500, "验证码错误");
				if (owner != null && owner != m) {
					// the phone already has an account: the third-party identity joins it
					if (m.qqId != null)
						owner.qqId = m.qqId;
					if (m.weiboId != null)
						owner.weiboId = m.weiboId;
					if (m.wechatId != null)
						owner.wechatId = m.wechatId;
					if (m.mobile.isEmpty())
						st.members.remove(m.id);
					m = owner;
				} else {
					m.mobile = mobile;
				}
			}
			String nick = r.p("nickName", null);
			if (nick != null && !nick.equals(mobile))
				m.name = nick;
			return Collections.singletonList(login(st, m));
		});

		s.on("member/refreshToken", r -> {
			String rt = r.p("refreshToken", "");
			String id = r.store.refreshTokens.get(rt);
			Store.Member m = id == null ? null : r.store.members.get(id);
			if (m == null)
				throw new Server.ApiError(401, "登录状态失效，需重新登录");
			return o("token", r.store.issueToken(m), "refreshToken", m.refreshToken,
					"expiresIn", String.valueOf(Store.tokenTtl() / 1000), "userId", m.id, "mobile", m.mobile);
		});

		s.on("member/getMemberInfo", r -> Collections.singletonList(user(r.store, r.member())));
		s.on("member/getAccountMoney", r -> user(r.store, r.member()));

		s.on("member/getVipInfo", r -> {
			Store.Member m = r.member();
			boolean vip = r.store.isVip(m);
			return o("isVip", vip ? "1" : "0", "vipDate", m.vipUntil > 0 ? fmt(m.vipUntil) : "", "svipLevel", vip ? "1" : "0");
		});

		// ---------------------------------------------------------------- pay password

		s.on("member/isSetPayPwd", r -> Collections.singletonList(o("hasPayPwd", r.member().payPwd != null ? "true" : "false")));

		s.on("member/initPayPwd", r -> {
			Store.Member m = r.member();
			String pwd = r.p("payPwd", "");
			if (!pwd.matches("\\d{6}"))
				throw new Server.ApiError(500, "支付密码须为6位数字");
			if (m.payPwd != null)
				throw new Server.ApiError(500, "已设置过支付密码");
			m.payPwd = pwd;
			return o();
		});

		s.on("member/setPayPwd", r -> {
			Store.Member m = r.member();
			String pwd = r.p("payPwd", "");
			String old = r.p("oldPwd", null);
			if (!pwd.matches("\\d{6}"))
				throw new Server.ApiError(500, "支付密码须为6位数字");
			if (old != null) {
				if (m.payPwd == null)
					throw new Server.ApiError(503, "尚未设置支付密码");
				if (!m.payPwd.equals(old))
					throw new Server.ApiError(501, "原支付密码错误");
			} else if (m.payPwd != null) {
				throw new Server.ApiError(500, "请输入原支付密码");
			}
			m.payPwd = pwd;
			return o();
		});

		s.on("member/forgotPwd", r -> {
			Store.Member m = r.member();
			if (m.mobile.isEmpty())
				throw new Server.ApiError(500, "请先绑定手机号");
			m.payPwd = r.store.digits(6);
			r.store.sms(m.mobile, "【洗衣】您的新支付密码是" + m.payPwd + "，请登录后及时修改。");
			return o();
		});

		// ---------------------------------------------------------------- balance

		s.on("member/chargePayRecords", r -> {
			Store.Member m = r.member();
			boolean excl = "1".equals(r.p("exclusive", "0"));
			List<Object> all = new ArrayList<Object>();
			for (int i = r.store.records.size() - 1; i >= 0; i--) {
				Store.Record rec = r.store.records.get(i);
				if (rec.memberId.equals(m.id) && rec.exclusive == excl)
					all.add(o("id", rec.id, "recordId", rec.id, "amount", rec.amount, "payType", rec.payType,
							"payMethod", rec.payMethod, "createDate", rec.createDate, "description", rec.description,
							"orderId", rec.orderId, "sn", rec.orderId, "payer", m.mobile, "name", rec.description));
			}
			return Collections.singletonList(CatalogApi.pageOf(all, r.page()));
		});

		s.on("member/cardRecharge", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			if (!st.settings.get("cardRechargeOpen").getAsBoolean())
				throw new Server.ApiError(500, "实体卡充值暂未开放");
			String number = r.p("number", "");
			String pwd = r.p("cardPwd", "");
			JsonObject card = null;
			for (JsonObject c : st.cards)
				if (s(c, "number").equals(number) && s(c, "cardPwd").equals(pwd))
					card = c;
			if (card == null)
				throw new Server.ApiError(500, "卡号或密码错误");
			if (st.usedCards.contains(number))
				throw new Server.ApiError(500, "该卡已使用");
			st.usedCards.add(number);
			double v = Store.d(card, "value");
			m.money += v;
			st.record(m, false, 14, "card", v, "实体卡充值", "");
			return "充值成功，到账" + money(v) + "元";
		});

		// ---------------------------------------------------------------- addresses

		s.on("member/listMemberAddress", r -> {
			Store.Member m = r.member();
			List<Object> out = new ArrayList<Object>();
			for (int pass = 1; pass >= 0; pass--)
				for (Store.Address a : r.store.addresses.values())
					if (a.memberId.equals(m.id) && a.def == pass)
						out.add(address(a));
			return out;
		});

		s.on("member/addMemberAddress", r -> {
			Store.Member m = r.member();
			Store.Address a = new Store.Address();
			a.id = r.store.next("A");
			a.memberId = m.id;
			fillAddress(r, a);
			boolean first = true;
			for (Store.Address x : r.store.addresses.values())
				if (x.memberId.equals(m.id))
					first = false;
			if (first)
				a.def = 1;
			if (a.def == 1)
				clearDefaults(r.store, m);
			r.store.addresses.put(a.id, a);
			return address(a);
		});

		s.on("member/updateMemberAddress", r -> {
			Store.Address a = ownAddress(r);
			fillAddress(r, a);
			if (a.def == 1) {
				clearDefaults(r.store, r.member());
				a.def = 1;
			}
			return address(a);
		});

		s.on("member/setDefAddr", r -> {
			Store.Address a = ownAddress(r);
			clearDefaults(r.store, r.member());
			a.def = 1;
			return o();
		});

		s.on("member/delMemberAddress", r -> {
			Store.Address a = ownAddress(r);
			r.store.addresses.remove(a.id);
			return o();
		});

		// ---------------------------------------------------------------- feedback and sharing

		s.on("property/comment", r -> {
			Store.Member m = r.member();
			String msg = r.p("msg", "");
			if (msg.isEmpty())
				throw new Server.ApiError(500, "请输入留言内容");
			Store.Feedback f = new Store.Feedback();
			f.memberId = m.id;
			f.msg = msg;
			f.createDate = fmt(now());
			r.store.feedback.add(f);
			return o();
		});

		s.on("member/shareConntent", r -> {
			Store.Member m = r.member();
			JsonObject sh = r.store.settings.getAsJsonObject("share");
			return Collections.singletonList(o("title", s(sh, "title"), "content", s(sh, "content"),
					"url", r.base() + s(sh, "path") + "?referee=" + m.id, "image", s(sh, "image")));
		});

		s.on("share/shareNotify", r -> {
			Store.Member m = r.member();
			r.store.shares.add(new String[] { m.id, fmt(now()) });
			return o();
		});
	}

	private static Object thirdLogin(Server.Req r, String kind, String id) {
		if (id == null)
			throw new Server.ApiError(401, "第三方登录信息无效");
		Store st = r.store;
		Store.Member m = null;
		for (Store.Member x : st.members.values())
			if (id.equals(kind.equals("qq") ? x.qqId : kind.equals("weibo") ? x.weiboId : x.wechatId))
				m = x;
		if (m == null) {
			m = st.newMember(null);
			if (kind.equals("qq"))
				m.qqId = id;
			else if (kind.equals("weibo"))
				m.weiboId = id;
			else
				m.wechatId = id;
		}
		return login(st, m);
	}

	private static Map<String, Object> address(Store.Address a) {
		return o("addrId", a.id, "memId", a.memberId, "name", a.name, "receiver", a.name, "mobile", a.mobile,
				"address", a.address, "defAddr", a.def);
	}

	private static void fillAddress(Server.Req r, Store.Address a) {
		String mobile = r.p("mobile", "");
		if (!validMobile(mobile))
			throw new Server.ApiError(500, "请输入正确的手机号");
		a.mobile = mobile;
		a.name = r.need("name", "请输入联系人");
		a.address = r.need("address", "请输入地址");
		a.def = "1".equals(r.p("defAddr", "0")) ? 1 : 0;
	}

	private static Store.Address ownAddress(Server.Req r) {
		Store.Member m = r.member();
		Store.Address a = r.store.addresses.get(r.p("addrId", ""));
		if (a == null || !a.memberId.equals(m.id))
			throw new Server.ApiError(500, "地址不存在");
		return a;
	}

	private static void clearDefaults(Store st, Store.Member m) {
		for (Store.Address x : st.addresses.values())
			if (x.memberId.equals(m.id))
				x.def = 0;
	}
}
