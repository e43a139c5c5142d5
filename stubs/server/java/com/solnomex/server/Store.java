/*
 * In-memory state of the backend replacement: the seed data read from stubs/server/data (or the
 * folder named by -Dsolnomex.server.data), and what members do: accounts, tokens, SMS codes,
 * addresses, cart, pre-orders, orders, balances and records, owned combos and coupons, vouchers,
 * uploads, feedback and shares. Every endpoint runs under this object's lock. The public methods
 * near the end are hooks for tests (codes sent, token expiry, money, order progress, provider
 * notifications).
 */
package com.solnomex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {

	// ------------------------------------------------------------ records

	public static class Member {
		public String id, mobile = "", name = "", payPwd, refreshToken, createDate;
		public String qqId, weiboId, wechatId;
		public double money, exclusiveMoney;
		public long vipUntil;
		public long oldPhoneVerifiedAt;
	}

	static class Token {
		String memberId;
		long expires;
	}

	static class Code {
		String code;
		long expires;
	}

	public static class Address {
		public String id, memberId, name, mobile, address;
		public int def;
	}

	public static class OwnedCoupon {
		public String id, memberId, ruleId, activityId, start, end, createDate, orderId = "", useTime = "";
		/** 0 unused, 1 locked by an order, 2 used */
		public int status;
	}

	public static class OwnedCombo {
		public String id, memberId, comboId, start, end, createDate;
		public List<OwnedDetail> details = new ArrayList<OwnedDetail>();
	}

	public static class OwnedDetail {
		public String id, comboInstanceId, productId, brand, gift;
		public int number, used, locked;
	}

	public static class Line {
		public String productId;
		public int qty;

		Line(String productId, int qty) {
			this.productId = productId;
			this.qty = qty;
		}
	}

	public static class PreOrder {
		public String random, memberId, orderId;
		public List<Line> lines;
		public boolean service, door;
		public Set<String> coupons = new LinkedHashSet<String>(), combos = new LinkedHashSet<String>();
	}

	public static class Order {
		public String id, sn, memberId, createDate, comments = "", address = "", scheduleTime = "";
		public String branchNo = "", boxId = "", boxName = "", boxAddr = "", receiver = "", phone = "";
		public int flag = 1, status, subStatus, paymentMethod;
		public boolean service, paid;
		public String washagainId = "0";
		public List<Line> lines = new ArrayList<Line>();
		public Set<String> coupons = new LinkedHashSet<String>(), combos = new LinkedHashSet<String>();
		public Map<String, Integer> comboCover = new LinkedHashMap<String, Integer>();
		public Pricing pricing;
		public String gridNumber = "", takeInPwd = "", takeOutPwd = "", bagCode = "";
		public List<String[]> history = new ArrayList<String[]>();
		public List<Remark> remarks = new ArrayList<Remark>();
	}

	public static class Remark {
		public int role;
		public String comments, time;
		public List<String> images = new ArrayList<String>();
	}

	public static class Record {
		public String id, memberId, amount, payMethod, description, orderId, createDate;
		public int payType;
		public boolean exclusive;
	}

	public static class Upload {
		public String id, memberId, name, contentType, url;
		public byte[] bytes;
	}

	public static class Rewash {
		public String id, orderId, memberId, note, createDate;
		public List<String> files;
	}

	public static class PayRequest {
		public String outTradeNo, provider, kind, memberId, targetId, createDate;
		public double amount;
		public boolean paid;
	}

	public static class Feedback {
		public String memberId, msg, createDate;
	}

	/** The price of a set of order lines for one member, with the chosen coupon/combo/door. */
	public static class Pricing {
		public double gross, memberDiscount, threshold, comboDiscount, couponDiscount, doorFee, total;
		public boolean first;
		public List<String[]> products = new ArrayList<String[]>(), coupon = new ArrayList<String[]>(), combo = new ArrayList<String[]>();
		public Map<String, Integer> comboCover = new LinkedHashMap<String, Integer>();
		public Map<String, Double> unit = new HashMap<String, Double>();
	}

	// ------------------------------------------------------------ seed data

	final File dir;
	JsonObject settings, texts;
	final List<JsonObject> categories = new ArrayList<JsonObject>();
	final Map<String, JsonObject> products = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> combos = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> couponRules = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> activities = new ArrayList<JsonObject>();
	final Map<String, JsonObject> vouchers = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> recharge = new ArrayList<JsonObject>();
	final List<JsonObject> boxes = new ArrayList<JsonObject>();
	final List<JsonObject> delivers = new ArrayList<JsonObject>();
	final List<JsonObject> ads = new ArrayList<JsonObject>();
	final List<JsonObject> versions = new ArrayList<JsonObject>();
	final List<JsonObject> cards = new ArrayList<JsonObject>();

	// ------------------------------------------------------------ state

	final Map<String, Member> members = new LinkedHashMap<String, Member>();
	final Map<String, Token> tokens = new HashMap<String, Token>();
	final Map<String, String> refreshTokens = new HashMap<String, String>();
	final Map<String, Code> codes = new HashMap<String, Code>();
	final Map<String, String> lastCodes = new HashMap<String, String>();
	final Map<String, String> lastSms = new HashMap<String, String>();
	final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
	final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<String, LinkedHashMap<String, Integer>>();
	final Map<String, PreOrder> preOrders = new HashMap<String, PreOrder>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<Record> records = new ArrayList<Record>();
	final Map<String, OwnedCoupon> coupons = new LinkedHashMap<String, OwnedCoupon>();
	final Map<String, OwnedCombo> ownedCombos = new LinkedHashMap<String, OwnedCombo>();
	final Map<String, OwnedDetail> ownedDetails = new HashMap<String, OwnedDetail>();
	/** Coupon-activity grants as {activityId, memberId}. */
	final List<String[]> grants = new ArrayList<String[]>();
	final Map<String, String> redeemedVouchers = new HashMap<String, String>();
	final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	final Map<String, Rewash> rewashes = new LinkedHashMap<String, Rewash>();
	final Map<String, PayRequest> payRequests = new LinkedHashMap<String, PayRequest>();
	final List<Feedback> feedback = new ArrayList<Feedback>();
	final List<String[]> shares = new ArrayList<String[]>();
	final Set<String> usedCards = new LinkedHashSet<String>();
	final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	/** stubs/server/data under the working directory, or -Dsolnomex.server.data. */
	public static File dataDir() {
		return new File(System.getProperty("solnomex.server.data", "stubs/server/data"));
	}

	public Store(File dir) {
		this.dir = dir;
		settings = read("settings.json").getAsJsonObject();
		texts = read("texts.json").getAsJsonObject();
		for (JsonElement e : read("categories.json").getAsJsonArray())
			categories.add(e.getAsJsonObject());
		for (JsonElement e : read("products.json").getAsJsonArray())
			products.put(s(e.getAsJsonObject(), "prodId"), e.getAsJsonObject());
		for (JsonElement e : read("combos.json").getAsJsonArray())
			combos.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		JsonObject c = read("coupons.json").getAsJsonObject();
		for (JsonElement e : c.getAsJsonArray("rules"))
			couponRules.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : c.getAsJsonArray("activities"))
			activities.add(e.getAsJsonObject());
		for (JsonElement e : read("vouchers.json").getAsJsonArray())
			vouchers.put(s(e.getAsJsonObject(), "code").toUpperCase(Locale.ROOT), e.getAsJsonObject());
		for (JsonElement e : read("recharge.json").getAsJsonArray())
			recharge.add(e.getAsJsonObject());
		JsonObject b = read("boxes.json").getAsJsonObject();
		for (JsonElement e : b.getAsJsonArray("boxes"))
			boxes.add(e.getAsJsonObject());
		for (JsonElement e : b.getAsJsonArray("delivers"))
			delivers.add(e.getAsJsonObject());
		for (JsonElement e : read("ads.json").getAsJsonArray())
			ads.add(e.getAsJsonObject());
		for (JsonElement e : read("versions.json").getAsJsonArray())
			versions.add(e.getAsJsonObject());
		for (JsonElement e : read("cards.json").getAsJsonArray())
			cards.add(e.getAsJsonObject());
	}

	private JsonElement read(String name) {
		File f = new File(dir, name);
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("seed file missing: " + f.getAbsolutePath(), e);
		}
	}

	// ------------------------------------------------------------ small helpers

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String k) {
		return num(s(o, k));
	}

	static int i(JsonObject o, String k) {
		return (int) Math.round(d(o, k));
	}

	static double num(String v) {
		try {
			return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v + 0.0);
	}

	/** 12.0 → "12", 12.5 → "12.5" */
	static String plain(double v) {
		double r = Math.round(v * 100) / 100.0;
		return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(t));
	}

	static long parse(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s).getTime();
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s).getTime();
			} catch (ParseException e2) {
				return 0;
			}
		}
	}

	static final long DAY = 24L * 3600 * 1000;

	String next(String prefix) {
		return prefix + (++seq);
	}

	String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < n; k++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	JsonObject product(String id) {
		return id == null ? null : products.get(id);
	}

	JsonObject box(String branchNoOrId) {
		for (JsonObject b : boxes)
			if (s(b, "branchNo").equals(branchNoOrId) || s(b, "boxId").equals(branchNoOrId))
				return b;
		return null;
	}

	boolean isVip(Member m) {
		return m.vipUntil > now();
	}

	// ------------------------------------------------------------ members, tokens and SMS

	static long tokenTtl() {
		return Long.getLong("solnomex.server.tokenTtl", 7200L) * 1000L;
	}

	/** The member of an access token: 401 without one, 403 when it is unknown or expired. */
	Member memberFor(String token) {
		if (token == null || token.trim().isEmpty())
			throw new Server.ApiError(401, "请先登录");
		Token t = tokens.get(token.trim());
		if (t == null || t.expires <= now())
			throw new Server.ApiError(403, "登录已过期");
		Member m = members.get(t.memberId);
		if (m == null)
			throw new Server.ApiError(403, "登录已过期");
		return m;
	}

	Member byMobile(String mobile) {
		for (Member m : members.values())
			if (mobile != null && mobile.equals(m.mobile))
				return m;
		return null;
	}

	Member newMember(String mobile) {
		Member m = new Member();
		m.id = next("");
		m.mobile = mobile == null ? "" : mobile;
		m.name = mobile == null || mobile.length() < 11 ? "用户" + m.id : mobile.substring(0, 3) + "****" + mobile.substring(7);
		m.createDate = fmt(now());
		members.put(m.id, m);
		return m;
	}

	String issueToken(Member m) {
		String t = hex(16);
		Token tk = new Token();
		tk.memberId = m.id;
		tk.expires = now() + tokenTtl();
		tokens.put(t, tk);
		if (m.refreshToken == null) {
			m.refreshToken = hex(20);
			refreshTokens.put(m.refreshToken, m.id);
		}
		return t;
	}

	/** Sends a text through the SMS gateway's stand-in: the server's log. */
	void sms(String mobile, String text) {
		lastSms.put(mobile, text);
		System.out.println("[SMS] to " + mobile + ": " + text);
	}

	String sendCode(String mobile, String type) {
		String code = digits(4);
		Code c = new Code();
		c.code = code;
		c.expires = now() + 10 * 60 * 1000L;
		codes.put(mobile + "|" + (type == null ? "" : type), c);
		lastCodes.put(mobile, code);
		lastCodes.put(mobile + "|" + (type == null ? "" : type), code);
		sms(mobile, "【洗衣】您的验证码是" + code + "，10分钟内有效。");
		return code;
	}

	/** Checks and uses up the code last sent to mobile for type. */
	boolean checkCode(String mobile, String type, String code) {
		String key = mobile + "|" + (type == null ? "" : type);
		Code c = codes.get(key);
		if (c == null || c.expires <= now() || code == null || !c.code.equals(code.trim()))
			return false;
		codes.remove(key);
		return true;
	}

	void record(Member m, boolean exclusive, int payType, String payMethod, double amount, String description, String orderId) {
		Record r = new Record();
		r.id = next("R");
		r.memberId = m.id;
		r.exclusive = exclusive;
		r.payType = payType;
		r.payMethod = payMethod;
		r.amount = money(amount);
		r.description = description;
		r.orderId = orderId == null ? "" : orderId;
		r.createDate = fmt(now());
		records.add(r);
	}

	Upload upload(String idOrFile) {
		String id = idOrFile.contains(".") ? idOrFile.substring(0, idOrFile.indexOf('.')) : idOrFile;
		return uploads.get(id);
	}

	// ------------------------------------------------------------ order progress

	void setStatus(Order o, int status, int subStatus, String description) {
		o.status = status;
		o.subStatus = subStatus;
		o.history.add(new String[] { String.valueOf(status), String.valueOf(subStatus), fmt(now()), description });
		if (status == 5) {
			// finished: the coupons and combo units the order held are used up
			for (String cid : o.coupons) {
				OwnedCoupon c = coupons.get(cid);
				if (c != null && c.status == 1) {
					c.status = 2;
					c.useTime = fmt(now());
				}
			}
			for (Map.Entry<String, Integer> e : o.comboCover.entrySet()) {
				OwnedDetail d = ownedDetails.get(e.getKey());
				if (d != null) {
					d.locked = Math.max(0, d.locked - e.getValue());
					d.used += e.getValue();
				}
			}
			o.comboCover.clear();
		}
	}

	/** Releases what a cancelled order held and refunds it when it was paid. */
	void cancel(Order o) {
		for (String cid : o.coupons) {
			OwnedCoupon c = coupons.get(cid);
			if (c != null && c.status == 1 && o.id.equals(c.orderId)) {
				c.status = 0;
				c.orderId = "";
			}
		}
		for (Map.Entry<String, Integer> e : o.comboCover.entrySet()) {
			OwnedDetail d = ownedDetails.get(e.getKey());
			if (d != null)
				d.locked = Math.max(0, d.locked - e.getValue());
		}
		o.comboCover.clear();
		if (o.paid) {
			Member m = members.get(o.memberId);
			boolean excl = o.paymentMethod == 5;
			if (excl)
				m.exclusiveMoney += o.pricing.total;
			else
				m.money += o.pricing.total;
			record(m, excl, 13, excl ? "exclusive" : "balance", o.pricing.total, "退款订单" + o.sn, o.id);
			o.paid = false;
		}
		setStatus(o, 6, 600, o.service ? "取消上门" : "订单已取消");
	}

	/** Marks an order paid and moves it on. */
	void markPaid(Order o, int paymentMethod) {
		o.paid = true;
		o.paymentMethod = paymentMethod;
		if (o.status == 1)
			setStatus(o, 2, 200, "订单已支付");
		else if (o.status == 4 && o.service)
			setStatus(o, 5, 500, "订单已完成");
		else if (o.status == 4)
			setStatus(o, 4, 440, "已支付，请到云柜取衣");
		else
			o.history.add(new String[] { String.valueOf(o.status), String.valueOf(o.subStatus), fmt(now()), "订单已支付" });
	}

	/** The effect of a provider's payment notification. */
	void applyPayment(PayRequest p) {
		if (p.paid)
			return;
		p.paid = true;
		Member m = members.get(p.memberId);
		String method = "wechat".equals(p.provider) ? "wechat" : "alipay";
		if ("recharge".equals(p.kind)) {
			JsonObject pack = null;
			for (JsonObject r : recharge)
				if (s(r, "id").equals(p.targetId))
					pack = r;
			double credit = d(pack, "price") + d(pack, "freeValue");
			m.money += credit;
			int days = i(pack, "vipDay");
			if (days > 0)
				m.vipUntil = Math.max(m.vipUntil, now()) + days * DAY;
			record(m, false, 11, method, credit, "快速充值" + s(pack, "name"), "");
		} else if ("combo".equals(p.kind)) {
			grantCombo(m, p.targetId);
		} else if ("order".equals(p.kind)) {
			Order o = orders.get(p.targetId);
			if (o != null && !o.paid)
				markPaid(o, "wechat".equals(p.provider) ? 2 : 4);
		}
	}

	OwnedCombo grantCombo(Member m, String comboId) {
		JsonObject c = combos.get(comboId);
		if (c == null)
			throw new Server.ApiError(500, "套餐不存在");
		OwnedCombo oc = new OwnedCombo();
		oc.id = next("MC");
		oc.memberId = m.id;
		oc.comboId = comboId;
		oc.createDate = fmt(now());
		oc.start = fmt(now());
		oc.end = fmt(now() + Math.max(1, i(c, "duration")) * DAY);
		for (JsonElement e : c.getAsJsonArray("details")) {
			JsonObject dj = e.getAsJsonObject();
			OwnedDetail d = new OwnedDetail();
			d.id = next("CD");
			d.comboInstanceId = oc.id;
			d.productId = s(dj, "product_id");
			d.brand = s(dj, "brand");
			d.gift = s(dj, "gift").isEmpty() ? "0" : s(dj, "gift");
			d.number = i(dj, "number");
			oc.details.add(d);
			ownedDetails.put(d.id, d);
		}
		ownedCombos.put(oc.id, oc);
		return oc;
	}

	OwnedCoupon grantCoupon(Member m, String ruleId, String activityId) {
		JsonObject r = couponRules.get(ruleId);
		if (r == null)
			throw new Server.ApiError(500, "优惠券不存在");
		OwnedCoupon c = new OwnedCoupon();
		c.id = next("MCP");
		c.memberId = m.id;
		c.ruleId = ruleId;
		c.activityId = activityId == null ? "" : activityId;
		c.createDate = fmt(now());
		c.start = c.createDate;
		c.end = fmt(now() + Math.max(1, i(r, "duration")) * DAY);
		coupons.put(c.id, c);
		return c;
	}

	boolean couponUsable(OwnedCoupon c) {
		return c.status == 0 && parse(c.end) > now() && parse(c.start) <= now() + 1000;
	}

	boolean comboExpired(OwnedCombo oc) {
		return parse(oc.end) <= now();
	}

	// ------------------------------------------------------------ hooks for tests

	/** The last SMS code sent to this mobile (any purpose), or null. */
	public synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** The last SMS code sent to this mobile for a purpose ("" for login). */
	public synchronized String lastCode(String mobile, String type) {
		return lastCodes.get(mobile + "|" + (type == null ? "" : type));
	}

	/** The text of the last SMS sent to this mobile, or null. */
	public synchronized String lastSms(String mobile) {
		return lastSms.get(mobile);
	}

	/** Makes an access token expired: the next request with it gets 403. */
	public synchronized void expireToken(String token) {
		Token t = tokens.get(token);
		if (t != null)
			t.expires = now() - 1;
	}

	/** Logs a member in without SMS (created when new): {token, refreshToken}. */
	public synchronized String[] login(String mobile) {
		Member m = byMobile(mobile);
		if (m == null)
			m = newMember(mobile);
		String t = issueToken(m);
		return new String[] { t, m.refreshToken };
	}

	public synchronized Member member(String mobile) {
		return byMobile(mobile);
	}

	public synchronized void addMoney(String mobile, double amount) {
		byMobile(mobile).money += amount;
	}

	public synchronized void addExclusiveMoney(String mobile, double amount) {
		byMobile(mobile).exclusiveMoney += amount;
	}

	public synchronized void setVip(String mobile, int days) {
		Member m = byMobile(mobile);
		m.vipUntil = days > 0 ? now() + days * DAY : 0;
	}

	public synchronized void setPayPassword(String mobile, String pwd) {
		byMobile(mobile).payPwd = pwd;
	}

	/** Gives a member a combo from combos.json; returns the owned combo's id. */
	public synchronized String grantCombo(String mobile, String comboId) {
		return grantCombo(byMobile(mobile), comboId).id;
	}

	/** Gives a member a coupon of a rule in coupons.json; returns the owned coupon's id. */
	public synchronized String grantCoupon(String mobile, String ruleId) {
		return grantCoupon(byMobile(mobile), ruleId, "").id;
	}

	public synchronized Order order(String orderId) {
		return orders.get(orderId);
	}

	public synchronized List<Order> orders(String mobile) {
		List<Order> out = new ArrayList<Order>();
		Member m = byMobile(mobile);
		for (Order o : orders.values())
			if (m != null && o.memberId.equals(m.id))
				out.add(o);
		return out;
	}

	/** Moves an order on as the shop would (e.g. 3 washing, 4 with 430 = priced and payable, 5 done). */
	public synchronized void setOrderStatus(String orderId, int status, int subStatus) {
		Order o = orders.get(orderId);
		if (status == 6)
			cancel(o);
		else
			setStatus(o, status, subStatus, "门店更新订单状态");
	}

	/** The latest payment-provider request, or null. */
	public synchronized PayRequest lastPayRequest() {
		PayRequest last = null;
		for (PayRequest p : payRequests.values())
			last = p;
		return last;
	}

	/** The provider's notification that a request was paid: credits, grants or marks paid. */
	public synchronized void notifyPaid(String outTradeNo) {
		applyPayment(payRequests.get(outTradeNo));
	}

	public synchronized List<Upload> uploads() {
		return new ArrayList<Upload>(uploads.values());
	}

	public synchronized List<Rewash> rewashes() {
		return new ArrayList<Rewash>(rewashes.values());
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<Feedback>(feedback);
	}

	/** Share notices as {memberId, time}. */
	public synchronized List<String[]> shares() {
		return new ArrayList<String[]>(shares);
	}

	public synchronized List<Record> records(String mobile) {
		List<Record> out = new ArrayList<Record>();
		Member m = byMobile(mobile);
		for (Record r : records)
			if (m != null && r.memberId.equals(m.id))
				out.add(r);
		return out;
	}

	public synchronized List<Address> addresses(String mobile) {
		List<Address> out = new ArrayList<Address>();
		Member m = byMobile(mobile);
		for (Address a : addresses.values())
			if (m != null && a.memberId.equals(m.id))
				out.add(a);
		return out;
	}

	/** The member's cart as productId → quantity. */
	public synchronized Map<String, Integer> cart(String mobile) {
		Member m = byMobile(mobile);
		Map<String, Integer> c = m == null ? null : carts.get(m.id);
		return c == null ? new LinkedHashMap<String, Integer>() : new LinkedHashMap<String, Integer>(c);
	}

	public synchronized List<OwnedCoupon> coupons(String mobile) {
		List<OwnedCoupon> out = new ArrayList<OwnedCoupon>();
		Member m = byMobile(mobile);
		for (OwnedCoupon c : coupons.values())
			if (m != null && c.memberId.equals(m.id))
				out.add(c);
		return out;
	}

	public synchronized List<OwnedCombo> combos(String mobile) {
		List<OwnedCombo> out = new ArrayList<OwnedCombo>();
		Member m = byMobile(mobile);
		for (OwnedCombo c : ownedCombos.values())
			if (m != null && c.memberId.equals(m.id))
				out.add(c);
		return out;
	}

	/** Adds a prepaid card that member/cardRecharge accepts. */
	public synchronized void addCard(String number, String pwd, double value) {
		JsonObject c = new JsonObject();
		c.addProperty("number", number);
		c.addProperty("cardPwd", pwd);
		c.addProperty("value", money(value));
		cards.add(c);
	}

	/** Sets what property/appver offers for an OS: version, APK url, upgrade ("0" optional). */
	public synchronized void setAppVersion(String ostype, String ver, String url, String upgrade) {
		for (JsonObject v : versions)
			if (s(v, "ostype").equals(ostype)) {
				v.addProperty("ver", ver);
				v.addProperty("url", url);
				v.addProperty("upgrade", upgrade);
			}
	}

	/** Turns physical-card recharge on or off (property/isActiveCard). */
	public synchronized void setCardRechargeOpen(boolean open) {
		settings.addProperty("cardRechargeOpen", open);
	}

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
