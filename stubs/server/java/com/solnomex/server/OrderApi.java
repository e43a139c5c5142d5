/*
 * Backend replacement, order endpoints: cart, first-order check, pre-orders with coupon / combo /
 * door choices and their price, orders (cabinet, door pickup and service orders) with status
 * history, remarks, photo uploads and re-wash requests, balance payments and the payment-provider
 * requests (which move no money until the provider's notification, see Store.notifyPaid).
 */
package com.solnomex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.solnomex.server.Server.o;
import static com.solnomex.server.Store.d;
import static com.solnomex.server.Store.fmt;
import static com.solnomex.server.Store.i;
import static com.solnomex.server.Store.money;
import static com.solnomex.server.Store.now;
import static com.solnomex.server.Store.plain;
import static com.solnomex.server.Store.s;

final class OrderApi {

	private OrderApi() {
	}

	// ---------------------------------------------------------------- pricing

	static boolean isFirst(Store st, Store.Member m) {
		for (Store.Order o : st.orders.values())
			if (o.memberId.equals(m.id) && o.status != 6 && !o.service)
				return false;
		return true;
	}

	/**
	 * Prices lines for a member. Sign convention of the reply: products[0] is the negated gross
	 * amount, products[1] the member (or first-order) discount as a positive integer, products[2]
	 * an optional threshold discount; coupon and combo lines are positive; the door fee line is
	 * negated. Total = -Σproducts - Σcoupon - Σcombo - Σdoor.
	 */
	static Store.Pricing price(Store st, Store.Member m, List<Store.Line> lines, boolean service, Set<String> couponIds,
			Set<String> comboIds, boolean door, String orderId) {
		Store.Pricing p = new Store.Pricing();
		boolean vip = st.isVip(m);
		p.first = !service && isFirst(st, m);
		double firstPrice = d(st.settings, "firstPrice");
		double net = 0;
		Map<String, Integer> uncovered = new HashMap<String, Integer>();
		for (Store.Line l : lines) {
			JsonObject pr = st.product(l.productId);
			p.gross += d(pr, "price") * l.qty;
			double unit = d(pr, vip ? "vipPrice" : "memberPrice");
			if (p.first && firstPrice > 0)
				unit = Math.min(unit, firstPrice);
			p.unit.put(l.productId, unit);
			net += unit * l.qty;
			Integer u = uncovered.get(l.productId);
			uncovered.put(l.productId, (u == null ? 0 : u) + l.qty);
		}
		p.memberDiscount = Math.max(0, Math.round(p.gross - net));
		p.products.add(new String[] { "洗衣金额", "-" + money(p.gross) });
		p.products.add(new String[] { p.first ? "首单优惠" : vip ? "会员优惠" : "会员价优惠", String.valueOf((long) p.memberDiscount) });
		double sub = p.gross - p.memberDiscount;
		double manMian = d(st.settings, "manMian"), youHui = d(st.settings, "youHui");
		if (!p.first && !service && manMian > 0 && youHui > 0 && sub >= manMian) {
			p.threshold = youHui;
			sub -= youHui;
			p.products.add(new String[] { "满" + plain(manMian) + "减" + plain(youHui), plain(youHui) });
		}
		for (String id : comboIds) {
			Store.OwnedDetail dt = st.ownedDetails.get(id);
			if (dt == null)
				continue;
			Store.OwnedCombo oc = st.ownedCombos.get(dt.comboInstanceId);
			Integer left = uncovered.get(dt.productId);
			int remaining = dt.number - dt.used - dt.locked;
			if (!oc.memberId.equals(m.id) || st.comboExpired(oc) || left == null || left <= 0 || remaining <= 0)
				continue;
			int covered = Math.min(left, remaining);
			uncovered.put(dt.productId, left - covered);
			double v = p.unit.get(dt.productId) * covered;
			p.comboDiscount += v;
			p.comboCover.put(id, covered);
			p.combo.add(new String[] { dt.brand + "×" + covered, plain(v) });
		}
		double rest = Math.max(0, sub - p.comboDiscount);
		for (String id : couponIds) {
			Store.OwnedCoupon c = st.coupons.get(id);
			if (c == null || !c.memberId.equals(m.id))
				continue;
			boolean mine = c.status == 1 && orderId != null && orderId.equals(c.orderId);
			if (!st.couponUsable(c) && !mine)
				continue;
			JsonObject rule = st.couponRules.get(c.ruleId);
			if (rest < d(rule, "conditionValue"))
				continue;
			double v = Math.min(d(rule, "discountValue"), rest);
			rest -= v;
			p.couponDiscount += v;
			p.coupon.add(new String[] { s(rule, "couponRuleName"), plain(v) });
		}
		if (door)
			p.doorFee = d(st.settings, "yunFei");
		p.total = Math.round((rest + p.doorFee) * 100) / 100.0;
		return p;
	}

	static List<Object> lines(List<String[]> l) {
		List<Object> out = new ArrayList<Object>();
		for (String[] x : l)
			out.add(o("info", x[0], "discount", x[1]));
		return out;
	}

	/** The discountList of a pre-order or order; door only when door pickup is chosen. */
	static Map<String, Object> discountList(Store.Pricing p, boolean door) {
		Map<String, Object> m = o("products", lines(p.products), "coupon", lines(p.coupon), "combo", lines(p.combo));
		if (door)
			m.put("door", Collections.singletonList(o("info", "上门取衣费", "discount", "-" + plain(p.doorFee))));
		return m;
	}

	/** productItems: [{"productId":..,"productNumber":..,"productPrice":..}] */
	static List<Store.Line> parseItems(Store st, String json) {
		List<Store.Line> out = new ArrayList<Store.Line>();
		JsonArray a;
		try {
			a = JsonParser.parseString(json == null ? "" : json).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Server.ApiError(500, "请选择商品");
		}
		Map<String, Store.Line> byId = new LinkedHashMap<String, Store.Line>();
		for (JsonElement e : a) {
			JsonObject it = e.getAsJsonObject();
			String pid = s(it, "productId");
			int n = i(it, "productNumber");
			if (st.product(pid) == null)
				throw new Server.ApiError(500, "商品不存在或已下架");
			if (n <= 0)
				continue;
			if (byId.containsKey(pid))
				byId.get(pid).qty += n;
			else
				byId.put(pid, new Store.Line(pid, n));
		}
		out.addAll(byId.values());
		if (out.isEmpty())
			throw new Server.ApiError(500, "请选择商品");
		return out;
	}

	static boolean allService(Store st, List<Store.Line> lines) {
		for (Store.Line l : lines)
			if (i(st.product(l.productId), "category_type") != 3)
				return false;
		return true;
	}

	// ---------------------------------------------------------------- pre-orders

	static Map<String, Object> preOrderReply(Store st, Store.Member m, Store.PreOrder po) {
		Store.Pricing p = price(st, m, po.lines, po.service, po.coupons, po.combos, po.door, po.orderId);
		// what is chosen but no longer applies is dropped
		po.combos.retainAll(p.comboCover.keySet());
		Map<String, Object> out = o("random", po.random, "discountList", discountList(p, po.door));
		List<Object> prods = new ArrayList<Object>();
		for (Store.Line l : po.lines) {
			JsonObject pr = st.product(l.productId);
			prods.add(o("product_id", l.productId, "original_price", s(pr, "price"), "price", plain(p.unit.get(l.productId)),
					"name", s(pr, "name"), "quantity", l.qty));
		}
		out.put("products", prods);
		double sub = p.gross - p.memberDiscount - p.threshold;
		List<Object> couponOptions = new ArrayList<Object>();
		for (Store.OwnedCoupon c : st.coupons.values()) {
			boolean mine = c.status == 1 && po.orderId != null && po.orderId.equals(c.orderId);
			if (!c.memberId.equals(m.id) || (!st.couponUsable(c) && !mine))
				continue;
			JsonObject rule = st.couponRules.get(c.ruleId);
			String status = po.coupons.contains(c.id) ? "1" : sub >= d(rule, "conditionValue") ? "0" : "-1";
			couponOptions.add(o("selectId", c.id, "itemId", c.id, "groupId", "coupon", "selectImg", "",
					"selectInfo", s(rule, "couponRuleName"), "selectSummary", s(rule, "couponRuleSummary"),
					"selectAddonInfo", "满" + s(rule, "conditionValue") + "减" + s(rule, "discountValue"),
					"selectStatus", status, "startTime", c.start, "endTime", c.end,
					"details", o("conditionValue", s(rule, "conditionValue"), "discountValue", s(rule, "discountValue"),
							"discountType", s(rule, "discountType"), "conditionType", s(rule, "conditionType"),
							"useType", s(rule, "useType"), "tagSummary", s(rule, "tagSummary"),
							"couponSummary", s(rule, "couponSummary"), "productList", prods)));
		}
		out.put("couponOptions", couponOptions);
		Map<String, Integer> uncovered = new HashMap<String, Integer>();
		for (Store.Line l : po.lines)
			uncovered.put(l.productId, l.qty);
		for (Map.Entry<String, Integer> e : p.comboCover.entrySet()) {
			String pid = st.ownedDetails.get(e.getKey()).productId;
			uncovered.put(pid, uncovered.get(pid) - e.getValue());
		}
		List<Object> comboOptions = new ArrayList<Object>();
		if (!po.service)
			for (Store.OwnedCombo oc : st.ownedCombos.values()) {
				if (!oc.memberId.equals(m.id) || st.comboExpired(oc))
					continue;
				JsonObject combo = st.combos.get(oc.comboId);
				for (Store.OwnedDetail dt : oc.details) {
					int remaining = dt.number - dt.used - dt.locked;
					if (!uncovered.containsKey(dt.productId) || remaining <= 0)
						continue;
					String status = po.combos.contains(dt.id) ? "1" : uncovered.get(dt.productId) > 0 ? "0" : "-1";
					comboOptions.add(o("selectId", dt.id, "itemId", dt.id, "groupId", oc.id, "selectImg", s(combo, "imgurl"),
							"selectInfo", dt.brand + "（剩余" + remaining + "件）", "selectSummary", s(combo, "summary"),
							"selectAddonInfo", "", "selectStatus", status, "startTime", oc.start, "endTime", oc.end,
							"details", o("productId", dt.productId, "price", plain(p.unit.get(dt.productId)), "brand", dt.brand,
									"comboName", s(combo, "name"))));
				}
			}
		out.put("comboOptions", comboOptions);
		String fee = plain(d(st.settings, "yunFei"));
		out.put("doorOptions", o("selectId", "1", "selectImg", "", "selectInfo", "上门取衣", "selectSummary", "上门取送费" + fee + "元",
				"selectStatus", po.door ? "1" : "0", "details", o("shippinPrice", fee)));
		return out;
	}

	// ---------------------------------------------------------------- orders

	static Store.Order own(Server.Req r, Store.Member m) {
		Store.Order o = r.store.orders.get(r.p("orderId", ""));
		if (o == null || !o.memberId.equals(m.id))
			throw new Server.ApiError(500, "订单不存在");
		return o;
	}

	static Set<String> ids(Server.Req r, String key) {
		Set<String> out = new LinkedHashSet<String>();
		for (String v : r.list(key))
			for (String x : v.split(","))
				if (!x.trim().isEmpty())
					out.add(x.trim());
		return out;
	}

	/** Creates an order from the request's productItems. */
	static Store.Order create(Server.Req r, Store.Member m, int status, boolean withChoices) {
		Store st = r.store;
		List<Store.Line> lines = parseItems(st, r.p("productItems"));
		boolean service = allService(st, lines);
		Store.Order o = new Store.Order();
		o.memberId = m.id;
		o.service = service;
		o.lines = lines;
		o.comments = r.p("comments", "");
		o.address = r.p("address", "");
		o.scheduleTime = r.p("scheduleTime", "");
		o.receiver = r.p("receiver", "");
		o.phone = r.p("receiverPhone", m.mobile);
		o.paymentMethod = (int) Store.num(r.p("paymentMethod", "0"));
		String branchNo = r.p("branchNo", "");
		JsonObject box = branchNo.isEmpty() ? null : st.box(branchNo);
		o.flag = "0".equals(r.p("flag", "1")) ? 0 : 1;
		if (service) {
			if (box == null || !box.has("service"))
				throw new Server.ApiError(500, "服务网点不存在");
			if (o.address.isEmpty())
				throw new Server.ApiError(500, "请填写上门地址");
			o.flag = 0;
		} else {
			if (box == null && o.flag == 1)
				throw new Server.ApiError(500, "云柜不存在，请重新选择");
			if (box != null && box.has("service"))
				throw new Server.ApiError(500, "云柜不存在，请重新选择");
			if (o.flag == 0 && box != null && !"1".equals(s(box, "to_door")))
				throw new Server.ApiError(500, "该云柜暂不支持上门取衣");
			if (o.flag == 0 && o.address.isEmpty())
				throw new Server.ApiError(500, "请填写门牌地址");
			int volume = 0;
			for (Store.Line l : lines)
				volume += i(st.product(l.productId), "volume") * l.qty;
			if (o.flag == 1 && volume > i(st.settings, "maxVolume"))
				throw new Server.ApiError(500, "已超出云柜最大容量");
		}
		if (box != null) {
			o.branchNo = s(box, "branchNo");
			o.boxId = s(box, "boxId");
			o.boxName = s(box, "boxName");
			o.boxAddr = s(box, "boxAddr");
		}
		if (withChoices && !service) {
			o.coupons = ids(r, "couponDetailIds");
			o.combos = ids(r, "comboDetailIds");
			for (String id : o.coupons) {
				Store.OwnedCoupon c = st.coupons.get(id);
				if (c == null || !c.memberId.equals(m.id) || !st.couponUsable(c))
					throw new Server.ApiError(500, "优惠券不可用");
			}
			for (String id : o.combos) {
				Store.OwnedDetail dt = st.ownedDetails.get(id);
				if (dt == null || !st.ownedCombos.get(dt.comboInstanceId).memberId.equals(m.id))
					throw new Server.ApiError(500, "套餐不可用");
			}
			if (!o.coupons.isEmpty() && !o.combos.isEmpty())
				throw new Server.ApiError(500, "套餐/优惠券只能二选一");
		}
		o.pricing = price(st, m, lines, service, o.coupons, o.combos, o.flag == 0 && !service, null);
		if (o.coupons.size() > o.pricing.coupon.size())
			throw new Server.ApiError(500, "优惠券不满足使用条件");
		o.id = st.next("");
		o.sn = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + o.id;
		o.createDate = fmt(now());
		for (String id : o.coupons) {
			Store.OwnedCoupon c = st.coupons.get(id);
			c.status = 1;
			c.orderId = o.id;
		}
		for (Map.Entry<String, Integer> e : o.pricing.comboCover.entrySet()) {
			st.ownedDetails.get(e.getKey()).locked += e.getValue();
			o.comboCover.put(e.getKey(), e.getValue());
		}
		o.combos.retainAll(o.pricing.comboCover.keySet());
		if (!service && box != null) {
			o.gridNumber = String.valueOf(1 + st.random.nextInt(40));
			o.takeInPwd = st.digits(6);
			o.takeOutPwd = st.digits(6);
			o.bagCode = "B" + st.digits(8);
		}
		st.orders.put(o.id, o);
		if (!o.comments.isEmpty()) {
			Store.Remark rm = new Store.Remark();
			rm.role = 0;
			rm.comments = o.comments;
			rm.time = o.createDate;
			o.remarks.add(rm);
		}
		int subStatus = status == 1 ? 100 : service ? 210 : 200;
		st.setStatus(o, status, subStatus, status == 1 ? "订单已提交，待付款" : service ? "已预约" : o.flag == 0 ? "订单已提交，等待上门取衣" : "订单已提交，请将衣物存入云柜");
		Map<String, Integer> cart = st.carts.get(m.id);
		if (cart != null)
			for (Store.Line l : lines)
				cart.remove(l.productId);
		return o;
	}

	static Map<String, Object> item(Store st, Store.Order o, Store.Line l, int n) {
		JsonObject pr = st.product(l.productId);
		return o("orderItemId", o.id + "-" + n, "productId", l.productId, "name", s(pr, "name"), "image", s(pr, "image"),
				"quantity", String.valueOf(l.qty), "unitPrice", s(pr, "price"), "wash_time", i(pr, "wash_time"),
				"wash_time_text", s(pr, "wash_time_text"));
	}

	static List<Object> items(Store st, Store.Order o) {
		List<Object> out = new ArrayList<Object>();
		int n = 0;
		for (Store.Line l : o.lines)
			out.add(item(st, o, l, ++n));
		return out;
	}

	static Map<String, Object> detail(Store st, Store.Order o) {
		Store.Pricing p = o.pricing;
		Map<String, Object> order = o("orderId", o.id, "orderSn", o.sn, "receiver", o.receiver, "phone", o.phone,
				"addressId", "", "scheduleTime", o.scheduleTime, "flag", o.flag, "subStatus", o.subStatus,
				"orderStatus", o.status, "totalPrice", money(p.total), "createDate", o.createDate,
				"shippingPrice", money(p.doorFee), "orderPrice", money(p.gross), "offPrice", money(o.flag == 1 ? p.threshold : 0),
				"comments", o.comments, "address", o.flag == 0 ? o.address : o.boxAddr, "paymentMethod", String.valueOf(o.paymentMethod),
				"is_paid", o.paid ? "1" : "0", "washagainId", o.washagainId, "is_service", o.service ? "1" : "0",
				"box_name", o.boxName);
		List<Object> combo = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : p.comboCover.entrySet()) {
			Store.OwnedDetail dt = st.ownedDetails.get(e.getKey());
			JsonObject c = st.combos.get(st.ownedCombos.get(dt.comboInstanceId).comboId);
			for (int k = 0; k < e.getValue(); k++)
				combo.add(o("name", s(c, "name"), "proid", dt.productId, "brand", dt.brand, "price", p.unit.get(dt.productId)));
		}
		Map<String, Object> dl = discountList(p, false);
		dl.put("cancel", new ArrayList<Object>());
		List<Object> comments = new ArrayList<Object>();
		int n = 0;
		for (Store.Remark rm : o.remarks)
			comments.add(o("commentId", o.id + "-" + (++n), "comments", rm.comments == null ? "" : rm.comments,
					"createdTime", rm.time, "role", String.valueOf(rm.role), "userId", rm.role == 0 ? o.memberId : ""));
		List<Object> boxes = new ArrayList<Object>();
		if (!o.boxId.isEmpty() && !o.service)
			boxes.add(o("boxId", o.boxId, "boxAddress", o.boxAddr, "gridNumber", o.gridNumber, "boxPwd", o.takeInPwd,
					"takeInPwd", o.takeInPwd, "takeOutPwd", o.takeOutPwd, "bagCode", o.bagCode));
		return o("order", order, "orderItems", items(st, o), "combo", combo, "discountList", dl, "orderComments", comments,
				"orderBoxs", boxes);
	}

	/** Progress steps: show 1 = done, 2 = current, 0 = not reached. */
	static List<Object> steps(Store.Order o) {
		List<String[]> defs = new ArrayList<String[]>();
		boolean unpaidFirst = !o.history.isEmpty() && o.history.get(0)[0].equals("1");
		if (unpaidFirst)
			defs.add(new String[] { "1", "", "订单已提交，待付款" });
		if (o.service) {
			defs.add(new String[] { "2", "210", "已预约" });
			defs.add(new String[] { "2", "220", "客服确认预约时间" });
			defs.add(new String[] { "2", "230", "师傅上门，客服生成订单" });
			defs.add(new String[] { "2", "240", "用户确认订单" });
			defs.add(new String[] { "4", "", "待付款" });
			defs.add(new String[] { "5", "", "服务完成" });
		} else {
			defs.add(new String[] { "2", "", o.flag == 0 ? "订单已提交，等待上门取衣" : "订单已提交，请将衣物存入云柜" });
			defs.add(new String[] { "3", "", "衣物清洗中" });
			defs.add(new String[] { "4", "", o.flag == 0 ? "清洗完成，等待送回" : "清洗完成，请到云柜取衣" });
			defs.add(new String[] { "5", "", "订单已完成" });
		}
		if (o.status == 6)
			defs.add(new String[] { "6", "", o.service ? "已取消上门" : "订单已取消" });
		String[] times = new String[defs.size()];
		int current = -1;
		for (int k = 0; k < defs.size(); k++)
			for (String[] h : o.history)
				if (h[0].equals(defs.get(k)[0]) && (defs.get(k)[1].isEmpty() || h[1].equals(defs.get(k)[1]))) {
					if (times[k] == null)
						times[k] = h[2];
					current = k;
				}
		List<Object> out = new ArrayList<Object>();
		for (int k = 0; k < defs.size(); k++)
			out.add(o("description", defs.get(k)[2], "createdTime", times[k] == null ? "" : times[k],
					"serviceStatus", (int) Store.num(defs.get(k)[0]), "show", k == current ? 2 : times[k] != null ? 1 : 0));
		return out;
	}

	static boolean payable(Store.Order o) {
		return !o.paid && (o.status == 1 || o.status == 4);
	}

	static Store.Order payableOrder(Server.Req r, Store.Member m) {
		Store.Order o = own(r, m);
		if (o.status == 6)
			throw new Server.ApiError(500, "订单已取消");
		if (o.paid)
			throw new Server.ApiError(500, "订单已支付");
		if (!payable(o))
			throw new Server.ApiError(500, "订单尚未到付款环节");
		return o;
	}

	static Object payFromAccount(Server.Req r, boolean exclusive) {
		Store.Member m = r.member();
		Store.Order o = payableOrder(r, m);
		if (m.payPwd == null)
			throw new Server.ApiError(503, "请先设置支付密码");
		if (!m.payPwd.equals(r.p("pwd", "")))
			throw new Server.ApiError(501, "支付密码错误");
		double amount = Store.num(r.p("amount"));
		if (Math.abs(amount - o.pricing.total) > 0.005)
			throw new Server.ApiError(500, "支付金额与订单金额不符");
		double have = exclusive ? m.exclusiveMoney : m.money;
		if (have + 0.0001 < o.pricing.total)
			throw new Server.ApiError(500, exclusive ? "衣金余额不足" : "余额不足");
		if (exclusive)
			m.exclusiveMoney -= o.pricing.total;
		else
			m.money -= o.pricing.total;
		r.store.record(m, exclusive, 12, exclusive ? "exclusive" : "balance", o.pricing.total, "订单支付" + o.sn, o.id);
		r.store.markPaid(o, exclusive ? 5 : 1);
		return o();
	}

	// ---------------------------------------------------------------- payment providers

	static Store.PayRequest payRequest(Store st, Store.Member m, String provider, String kind, String target, double amount) {
		Store.PayRequest p = new Store.PayRequest();
		p.outTradeNo = (kind.equals("order") ? "PO" : kind.equals("recharge") ? "PC" : "PB") + st.next("") + st.digits(4);
		p.provider = provider;
		p.kind = kind;
		p.memberId = m.id;
		p.targetId = target;
		p.amount = amount;
		p.createDate = fmt(now());
		st.payRequests.put(p.outTradeNo, p);
		return p;
	}

	static String md5(String s) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : h)
				b.append(String.format("%02X", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The WeChat app-pay parameters for a provider request (signed with the seed key). */
	static Object wechat(Store st, Store.PayRequest p) {
		JsonObject w = st.settings.getAsJsonObject("wechat");
		// The prepay id is made up here from random hex, whereas WeChat Pay issues a prepayid only
		// through its own unified-order call.
		String nonce = st.hex(16), ts = String.valueOf(now() / 1000), prepay = "wx" + st.hex(14);
		String base = "appid=" + s(w, "appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(w, "partnerid")
				+ "&prepayid=" + prepay + "&timestamp=" + ts;
		String sign = md5(base + "&key=" + s(w, "key"));
		return o("appid", s(w, "appid"), "partnerid", s(w, "partnerid"), "prepayid", prepay, "noncestr", nonce,
				"timestamp", ts, "package", "Sign=WXPay", "paySign", sign, "sign", sign, "partnerId", s(w, "partnerid"),
				"prepay_id", prepay, "nonce_str", nonce, "timeStamp", ts, "signType", "MD5", "orderId", p.outTradeNo,
				"total_fee", String.valueOf(Math.round(p.amount * 100)));
	}

	/** The signed Alipay order string for a provider request. */
	static Object alipay(Server.Req r, Store.PayRequest p, String subject) {
		Store st = r.store;
		JsonObject a = st.settings.getAsJsonObject("alipay");
		String biz = "{\"out_trade_no\":\"" + p.outTradeNo + "\",\"total_amount\":\"" + money(p.amount) + "\",\"subject\":\""
				+ subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
		String content = "app_id=" + s(a, "appId") + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
				+ "&notify_url=" + r.base() + s(a, "notifyPath") + "&sign_type=RSA2&timestamp=" + fmt(now()) + "&version=1.0";
		// The order string names sign_type=RSA2 but is signed with an MD5 hash of the content
		// followed by the seed key, unlike Alipay, where RSA2 means an RSA signature over SHA-256
		// made with the merchant's private key.
		return o("sign", content + "&sign=" + md5(content + s(a, "key")), "orderId", p.outTradeNo);
	}

	static JsonObject pack(Store st, String id) {
		for (JsonObject p : st.recharge)
			if (s(p, "id").equals(id) && CatalogApi.current(p, "beginDate", "endDate"))
				return p;
		throw new Server.ApiError(500, "充值套餐不存在");
	}

	static JsonObject saleCombo(Store st, String id) {
		JsonObject c = st.combos.get(id == null ? "" : id);
		if (c == null || !CatalogApi.current(c, "start_time", "end_time"))
			throw new Server.ApiError(500, "套餐不存在或已下架");
		return c;
	}

	// ---------------------------------------------------------------- endpoints

	static void register(Server s) {
		s.on("order/listShopCart", r -> {
			Store.Member m = r.member();
			List<Object> out = new ArrayList<Object>();
			Map<String, Integer> cart = r.store.carts.get(m.id);
			if (cart != null) {
				int n = 0;
				for (Map.Entry<String, Integer> e : cart.entrySet()) {
					JsonObject p = r.store.product(e.getKey());
					out.add(o("itemId", ++n, "productId", e.getKey(), "name", s(p, "name"), "image", s(p, "image"),
							"price", s(p, "price"), "marketPrice", s(p, "marketPrice"), "memberPrice", s(p, "memberPrice"),
							"vipPrice", s(p, "vipPrice"), "quantity", e.getValue(), "volume", i(p, "volume"), "status", 1,
							"wash_time", i(p, "wash_time"), "wash_time_text", s(p, "wash_time_text"),
							"category_type", i(p, "category_type")));
				}
			}
			return out;
		});

		s.on("order/addToShopCart", r -> {
			Store.Member m = r.member();
			String pid = r.p("productId", "");
			if (r.store.product(pid) == null)
				throw new Server.ApiError(500, "商品不存在或已下架");
			int n = Math.max(1, (int) Store.num(r.p("quatity", r.p("quantity", "1"))));
			LinkedHashMap<String, Integer> cart = r.store.carts.get(m.id);
			if (cart == null)
				r.store.carts.put(m.id, cart = new LinkedHashMap<String, Integer>());
			Integer q = cart.get(pid);
			cart.put(pid, (q == null ? 0 : q) + n);
			return o("productId", pid, "quantity", cart.get(pid));
		});

		s.on("order/delFromShopCart", r -> {
			Store.Member m = r.member();
			String pid = r.p("productId", "");
			int n = Math.max(1, (int) Store.num(r.p("quatity", r.p("quantity", "1"))));
			Map<String, Integer> cart = r.store.carts.get(m.id);
			Integer q = cart == null ? null : cart.get(pid);
			if (q == null)
				throw new Server.ApiError(500, "购物车中没有该商品");
			if (q - n <= 0)
				cart.remove(pid);
			else
				cart.put(pid, q - n);
			return o("productId", pid, "quantity", Math.max(0, q - n));
		});

		s.on("order/delMultiFromCart", r -> {
			Store.Member m = r.member();
			Map<String, Integer> cart = r.store.carts.get(m.id);
			for (String pid : ids(r, "productIdList"))
				if (cart != null)
					cart.remove(pid);
			return o();
		});

		s.on("order/isFirstOrder", r -> {
			Store.Member m = r.member();
			boolean first = isFirst(r.store, m);
			String fp = plain(d(r.store.settings, "firstPrice"));
			return o("isFirst", first, "firstPrice", fp, "message", first ? "首单每件" + fp + "元" : "");
		});

		s.on("order/createPreOrder", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			Store.PreOrder po = new Store.PreOrder();
			po.memberId = m.id;
			po.random = r.p("random", "0." + st.digits(7));
			String orderId = r.p("orderId", null);
			if (orderId != null) {
				Store.Order o = own(r, m);
				if (!o.service || o.status != 2 || o.subStatus != 230)
					throw new Server.ApiError(500, "订单当前不能确认");
				po.orderId = o.id;
				po.service = true;
				po.lines = o.lines;
			} else {
				po.lines = parseItems(st, r.p("productItems"));
				po.service = allService(st, po.lines);
			}
			st.preOrders.put(po.random, po);
			return preOrderReply(st, m, po);
		});

		s.on("order/choosePreorder", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			Store.PreOrder po = st.preOrders.get(r.p("random", ""));
			if (po == null || !po.memberId.equals(m.id))
				throw new Server.ApiError(500, "订单信息已失效，请重新下单");
			String type = r.p("type", ""), id = r.p("id", "");
			boolean select = "select".equals(r.p("option", ""));
			if (type.equals("todoor")) {
				po.door = select;
			} else if (type.equals("coupon")) {
				Store.OwnedCoupon c = st.coupons.get(id);
				if (select) {
					if (c == null || !c.memberId.equals(m.id) || !st.couponUsable(c))
						throw new Server.ApiError(500, "优惠券不可用");
					Store.Pricing p = price(st, m, po.lines, po.service, Collections.singleton(id), Collections.<String>emptySet(), false, po.orderId);
					if (p.coupon.isEmpty())
						throw new Server.ApiError(500, "未满足优惠券使用条件");
					po.coupons.clear();
					po.coupons.add(id);
					po.combos.clear();
				} else {
					po.coupons.remove(id);
				}
			} else if (type.equals("combo")) {
				if (select) {
					Set<String> trial = new LinkedHashSet<String>(po.combos);
					trial.add(id);
					Store.Pricing p = price(st, m, po.lines, po.service, Collections.<String>emptySet(), trial, false, po.orderId);
					if (po.service || !p.comboCover.containsKey(id))
						throw new Server.ApiError(500, "该套餐项不可用");
					po.combos.add(id);
					po.coupons.clear();
				} else {
					po.combos.remove(id);
				}
			} else {
				throw new Server.ApiError(500, "未知的选项");
			}
			return preOrderReply(st, m, po);
		});

		s.on("order/newOrder", r -> {
			Store.Member m = r.member();
			Store.Order o = create(r, m, 2, true);
			return o("orderId", o.id, "orderSn", o.sn);
		});

		s.on("order/addNewOrder", r -> {
			Store.Member m = r.member();
			Store.Order o = create(r, m, 1, false);
			return o("orderId", o.id, "orderSn", o.sn);
		});

		s.on("order/listMyOrders", r -> {
			Store.Member m = r.member();
			String status = r.p("orderStatus", "");
			List<Object> all = new ArrayList<Object>();
			List<Store.Order> mine = new ArrayList<Store.Order>(r.store.orders.values());
			Collections.reverse(mine);
			for (Store.Order o : mine) {
				if (!o.memberId.equals(m.id) || (!status.isEmpty() && !status.equals(String.valueOf(o.status))))
					continue;
				all.add(o("orderId", o.id, "orderSn", o.sn, "createDate", o.createDate, "totalPrice", money(o.pricing.total),
						"orderStatus", String.valueOf(o.status), "subStatus", String.valueOf(o.subStatus), "flag", String.valueOf(o.flag),
						"is_service", o.service ? "1" : "0", "is_paid", o.paid ? "1" : "0", "washagainId", o.washagainId,
						"box_name", o.service ? "上门服务" : o.boxName, "orderItem", items(r.store, o)));
			}
			Map<String, Object> pg = CatalogApi.pageOf(all, r.page());
			return o("page", r.page(), "totalOrders", all.size(), "data", pg.get("records"));
		});

		s.on("order/getOrderDetail", r -> detail(r.store, own(r, r.member())));

		Server.Endpoint cancel = r -> {
			Store.Order o = own(r, r.member());
			if (r.path.equals("order/updateOrderStatus") && !"6".equals(r.p("orderStatus", "")))
				throw new Server.ApiError(500, "不能修改为该订单状态");
			boolean ok = o.status == 1 || (o.status == 2 && (!o.service || o.subStatus < 240));
			if (!ok)
				throw new Server.ApiError(500, o.status == 6 ? "订单已取消" : "订单当前状态不能取消");
			r.store.cancel(o);
			return o();
		};
		s.on("order/deleteOrder", cancel);
		s.on("order/updateOrderStatus", cancel);

		s.on("order/confirmServeOrder", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			Store.Order o = own(r, m);
			if (!o.service || o.status != 2 || o.subStatus != 230)
				throw new Server.ApiError(500, "订单当前不能确认");
			Set<String> cs = ids(r, "couponDetailIds");
			for (String id : cs) {
				Store.OwnedCoupon c = st.coupons.get(id);
				if (c == null || !c.memberId.equals(m.id) || !st.couponUsable(c))
					throw new Server.ApiError(500, "优惠券不可用");
			}
			Store.Pricing p = price(st, m, o.lines, true, cs, Collections.<String>emptySet(), false, o.id);
			if (cs.size() > p.coupon.size())
				throw new Server.ApiError(500, "优惠券不满足使用条件");
			o.pricing = p;
			o.coupons = cs;
			for (String id : cs) {
				st.coupons.get(id).status = 1;
				st.coupons.get(id).orderId = o.id;
			}
			st.setStatus(o, 2, 240, "用户确认订单");
			return o();
		});

		s.on("order/listComments", r -> {
			Store.Order o = own(r, r.member());
			List<Object> out = new ArrayList<Object>();
			for (Store.Remark rm : o.remarks) {
				List<Object> imgs = new ArrayList<Object>();
				for (String u : rm.images)
					imgs.add(o("image_thumb", u, "image_org", u));
				Map<String, Object> x = o("role", rm.role, "createdTime", rm.time, "images", imgs);
				if (rm.comments != null)
					x.put("comments", rm.comments);
				out.add(x);
			}
			return out;
		});

		s.on("order/listOrderServiceStatus", r -> steps(own(r, r.member())));

		s.on("order/upload", r -> {
			Store.Member m = r.member();
			Server.FilePart f = null;
			for (Server.FilePart x : r.files())
				if (f == null || x.field.equals("file"))
					f = x;
			if (f == null || f.bytes.length == 0)
				throw new Server.ApiError(500, "请选择要上传的图片");
			Store.Upload u = new Store.Upload();
			u.id = r.store.next("U");
			u.memberId = m.id;
			u.name = f.fileName;
			u.contentType = f.contentType;
			u.bytes = f.bytes;
			u.url = r.base() + "upload/" + u.id + ".jpg";
			r.store.uploads.put(u.id, u);
			return u.url;
		});

		s.on("order/washagain", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			Store.Order o = own(r, m);
			if (o.status != 5 || !"0".equals(o.washagainId))
				throw new Server.ApiError(500, "该订单不能申请返洗");
			String note = r.p("note", "");
			List<String> files = r.list("files");
			if (note.isEmpty() && files.isEmpty())
				throw new Server.ApiError(500, "请填写返洗原因");
			for (String f : files) {
				Store.Upload u = st.upload(f.substring(f.lastIndexOf('/') + 1));
				if (u == null || !u.memberId.equals(m.id))
					throw new Server.ApiError(500, "图片不存在，请重新上传");
			}
			Store.Rewash w = new Store.Rewash();
			w.id = st.next("W");
			w.orderId = o.id;
			w.memberId = m.id;
			w.note = note;
			w.files = files;
			w.createDate = fmt(now());
			st.rewashes.put(w.id, w);
			o.washagainId = w.id;
			Store.Remark rm = new Store.Remark();
			rm.role = 0;
			rm.comments = "申请返洗：" + note;
			rm.time = w.createDate;
			rm.images.addAll(files);
			o.remarks.add(rm);
			o.history.add(new String[] { "5", String.valueOf(o.subStatus), w.createDate, "已申请返洗" });
			return o("washagainId", w.id);
		});

		s.on("member/getLastBox", r -> {
			Store.Member m = r.member();
			List<Store.Order> mine = new ArrayList<Store.Order>(r.store.orders.values());
			Collections.reverse(mine);
			for (Store.Order o : mine)
				if (o.memberId.equals(m.id) && !o.service && !o.boxId.isEmpty()) {
					JsonObject b = r.store.box(o.boxId);
					if (b != null)
						return Collections.singletonList(CatalogApi.cloud(b, Store.d(b, "lat"), Store.d(b, "lon")));
				}
			return new ArrayList<Object>();
		});

		s.on("member/payFromAccount", r -> payFromAccount(r, false));
		s.on("member/payFromExclusiveAccount", r -> payFromAccount(r, true));

		s.on("weixinPay/prepay", r -> {
			Store.Member m = r.member();
			Store.Order o = payableOrder(r, m);
			return wechat(r.store, payRequest(r.store, m, "wechat", "order", o.id, o.pricing.total));
		});
		s.on("aliPay/orderSign", r -> {
			Store.Member m = r.member();
			Store.Order o = payableOrder(r, m);
			return alipay(r, payRequest(r.store, m, "alipay", "order", o.id, o.pricing.total), "洗衣订单" + o.sn);
		});
		s.on("weixinPay/preChargeSign", r -> {
			Store.Member m = r.member();
			JsonObject p = pack(r.store, r.p("chargeId", ""));
			return wechat(r.store, payRequest(r.store, m, "wechat", "recharge", s(p, "id"), d(p, "price")));
		});
		s.on("aliPay/preChargeSign", r -> {
			Store.Member m = r.member();
			JsonObject p = pack(r.store, r.p("chargeId", ""));
			return alipay(r, payRequest(r.store, m, "alipay", "recharge", s(p, "id"), d(p, "price")), "会员充值" + s(p, "name"));
		});
		s.on("weixinPay/preBuyCombo", r -> {
			Store.Member m = r.member();
			JsonObject c = saleCombo(r.store, r.p("comboId"));
			return wechat(r.store, payRequest(r.store, m, "wechat", "combo", s(c, "id"), d(c, "price")));
		});
		s.on("aliPay/comboSign", r -> {
			Store.Member m = r.member();
			JsonObject c = saleCombo(r.store, r.p("comboId"));
			return alipay(r, payRequest(r.store, m, "alipay", "combo", s(c, "id"), d(c, "price")), "套餐" + s(c, "name"));
		});
	}
}
