/*
 * Backend replacement, promotion endpoints: coupon activities and claiming, the member's coupons,
 * voucher codes (redeemed once for chosen combos or coupons) and the member's combos.
 */
package com.solnomex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.solnomex.server.Server.o;
import static com.solnomex.server.Store.i;
import static com.solnomex.server.Store.now;
import static com.solnomex.server.Store.parse;
import static com.solnomex.server.Store.s;

final class ActivityApi {

	private ActivityApi() {
	}

	static int granted(Store st, String activityId, String memberId) {
		int n = 0;
		for (String[] g : st.grants)
			if (g[0].equals(activityId) && (memberId == null || g[1].equals(memberId)))
				n++;
		return n;
	}

	static JsonObject activity(Store st, String id) {
		for (JsonObject a : st.activities)
			if (s(a, "id").equals(id))
				return a;
		return null;
	}

	static Map<String, Object> couponRecord(Store st, Store.OwnedCoupon c) {
		JsonObject r = st.couponRules.get(c.ruleId);
		return o("id", c.id, "coupon_id", c.ruleId, "member_id", c.memberId, "couponName", s(r, "couponRuleName"),
				"couponRuleName", s(r, "couponRuleName"), "couponRuleSummary", s(r, "couponRuleSummary"),
				"couponSummary", s(r, "couponSummary"), "tagName", s(r, "tagName"), "tagSummary", s(r, "tagSummary"),
				"conditionValue", s(r, "conditionValue"), "discountValue", s(r, "discountValue"),
				"discountType", s(r, "discountType"), "conditionType", s(r, "conditionType"), "useType", s(r, "useType"),
				"start_time", c.start, "end_time", c.end, "create_date", c.createDate, "modify_date", c.createDate,
				"use_time", c.useTime, "lock_time", "", "orderid", c.orderId, "status", String.valueOf(c.status),
				"use_status", String.valueOf(c.status), "useAble", st.couponUsable(c) ? "1" : "0");
	}

	static Map<String, Object> ruleObject(JsonObject r) {
		return o("id", s(r, "id"), "name", s(r, "couponRuleName"), "couponRuleName", s(r, "couponRuleName"),
				"tagName", s(r, "tagName"), "tagSummary", s(r, "tagSummary"), "couponRuleSummary", s(r, "couponRuleSummary"),
				"summary", s(r, "couponSummary"), "conditionValue", s(r, "conditionValue"), "discountValue", s(r, "discountValue"),
				"discountType", s(r, "discountType"), "conditionType", s(r, "conditionType"), "use_type", s(r, "useType"),
				"duration", s(r, "duration"), "status", "1");
	}

	/** The voucher of a code, checked: unknown, expired or already redeemed is code 500. */
	static JsonObject voucher(Server.Req r) {
		String code = r.p("vcode", "").toUpperCase(Locale.ROOT);
		JsonObject v = r.store.vouchers.get(code);
		if (v == null)
			throw new Server.ApiError(500, "兑换码无效");
		if (!CatalogApi.current(v, "start_time", "end_time"))
			throw new Server.ApiError(500, "兑换码已过期");
		if (r.store.redeemedVouchers.containsKey(code))
			throw new Server.ApiError(500, "兑换码已使用");
		return v;
	}

	static boolean allUsed(Store.OwnedCombo oc) {
		for (Store.OwnedDetail d : oc.details)
			if (d.used < d.number)
				return false;
		return true;
	}

	static void register(Server s) {
		s.on("activity/getActivityListForCoupon", r -> {
			Store.Member m = r.memberIfSent();
			List<Object> out = new ArrayList<Object>();
			for (JsonObject a : r.store.activities) {
				int all = granted(r.store, s(a, "id"), null);
				int mine = m == null ? 0 : granted(r.store, s(a, "id"), m.id);
				out.add(o("id", s(a, "id"), "name", s(a, "name"), "imgurl", s(a, "imgurl"), "summary", s(a, "summary"),
						"start_time", s(a, "start_time"), "end_time", s(a, "end_time"),
						"total_number", String.valueOf(Math.max(0, i(a, "total_number") - all)),
						"granted", String.valueOf(all), "member_number", s(a, "member_number"),
						"grantable", mine < i(a, "member_number") ? "1" : "0",
						"interval_day", "0", "interval_number", "0", "preheat", "0"));
			}
			return out;
		});

		s.on("activity/getCoupon", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			JsonObject a = activity(st, r.p("activityId", ""));
			if (a == null)
				throw new Server.ApiError(500, "活动不存在");
			if (parse(s(a, "start_time")) > now())
				throw new Server.ApiError(500, "活动尚未开始");
			if (parse(s(a, "end_time")) <= now())
				throw new Server.ApiError(500, "活动已结束");
			if (granted(st, s(a, "id"), null) >= i(a, "total_number"))
				throw new Server.ApiError(500, "优惠券已领光");
			if (granted(st, s(a, "id"), m.id) >= i(a, "member_number"))
				throw new Server.ApiError(500, "您已领过该优惠券");
			for (JsonElement e : Store.arr(a, "coupons"))
				st.grantCoupon(m, e.getAsString(), s(a, "id"));
			st.grants.add(new String[] { s(a, "id"), m.id });
			return o();
		});

		s.on("activity/getMyCouponsList", r -> {
			Store.Member m = r.member();
			boolean usable = !"2".equals(r.p("useable", "1"));
			List<Object> all = new ArrayList<Object>();
			List<Store.OwnedCoupon> list = new ArrayList<Store.OwnedCoupon>(r.store.coupons.values());
			Collections.reverse(list);
			for (Store.OwnedCoupon c : list)
				if (c.memberId.equals(m.id) && r.store.couponUsable(c) == usable)
					all.add(couponRecord(r.store, c));
			return Collections.singletonList(CatalogApi.pageOf(all, r.page()));
		});

		s.on("activity/getChooseableByVoucher", r -> {
			r.member();
			Store st = r.store;
			JsonObject v = voucher(r);
			String type = s(v, "type");
			List<Object> items = new ArrayList<Object>();
			for (JsonElement e : Store.arr(v, "items")) {
				String id = e.getAsString();
				if (type.equals("combo")) {
					JsonObject c = st.combos.get(id);
					items.add(o("itemType", "combo", "itemId", id, "itemStr", s(c, "name"), "itemObject", CatalogApi.combo(c)));
				} else {
					JsonObject rule = st.couponRules.get(id);
					items.add(o("itemType", "coupon", "itemId", id, "itemStr", s(rule, "couponRuleName"), "itemObject", ruleObject(rule)));
				}
			}
			return o("type", type, "entity", o("id", s(v, "code"), "name", s(v, "name"), "summary", s(v, "summary"),
					"description", s(v, "description"), "imgurl", s(v, "imgurl"), "grant_limit", s(v, "grant_limit"),
					"start_time", s(v, "start_time"), "end_time", s(v, "end_time"), "status", "1", "detail", new ArrayList<Object>()),
					"items", items);
		});

		s.on("activity/selectVoucher", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			JsonObject v = voucher(r);
			Set<String> offered = new LinkedHashSet<String>();
			for (JsonElement e : Store.arr(v, "items"))
				offered.add(e.getAsString());
			Set<String> chosen = new LinkedHashSet<String>();
			for (String id : r.p("itemids", "").split(","))
				if (!id.trim().isEmpty())
					chosen.add(id.trim());
			int limit = i(v, "grant_limit");
			if (chosen.size() != limit)
				throw new Server.ApiError(500, "请选择" + limit + "项");
			if (!offered.containsAll(chosen))
				throw new Server.ApiError(500, "所选项目不在兑换范围内");
			for (String id : chosen)
				if ("combo".equals(s(v, "type")))
					st.grantCombo(m, id);
				else
					st.grantCoupon(m, id, "");
			st.redeemedVouchers.put(r.p("vcode", "").toUpperCase(Locale.ROOT), m.id);
			return o();
		});

		s.on("combo/getMyComboList", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			boolean usable = !"2".equals(r.p("useable", "1"));
			List<Object> all = new ArrayList<Object>();
			List<Store.OwnedCombo> list = new ArrayList<Store.OwnedCombo>(st.ownedCombos.values());
			Collections.reverse(list);
			for (Store.OwnedCombo oc : list) {
				if (!oc.memberId.equals(m.id))
					continue;
				boolean expire = st.comboExpired(oc), used = allUsed(oc);
				if (usable == (expire || used))
					continue;
				JsonObject c = st.combos.get(oc.comboId);
				List<Object> details = new ArrayList<Object>();
				for (Store.OwnedDetail d : oc.details)
					details.add(o("id", d.id, "combo_id", oc.comboId, "product_id", d.productId, "brand", d.brand,
							"number", String.valueOf(d.number), "used", String.valueOf(d.used), "locked", String.valueOf(d.locked),
							"gift", d.gift));
				all.add(o("id", oc.id, "recordId", oc.id, "combo_id", oc.comboId, "member_id", m.id, "name", s(c, "name"),
						"price", s(c, "price"), "original_price", s(c, "original_price"), "imgurl", s(c, "imgurl"),
						"summary", s(c, "summary"), "description", s(c, "description"), "start_time", oc.start,
						"end_time", oc.end, "create_date", oc.createDate, "allused", used, "expire", expire, "used", used,
						"details", details));
			}
			return Collections.singletonList(CatalogApi.pageOf(all, r.page()));
		});

		s.on("combo/getMyAvilableCombo", r -> {
			Store.Member m = r.member();
			Store st = r.store;
			List<Object> out = new ArrayList<Object>();
			for (Store.OwnedCombo oc : st.ownedCombos.values()) {
				if (!oc.memberId.equals(m.id) || st.comboExpired(oc) || allUsed(oc))
					continue;
				List<Object> details = new ArrayList<Object>();
				for (Store.OwnedDetail d : oc.details)
					details.add(o("cud_id", d.id, "product_id", d.productId, "brand", d.brand, "number", d.number,
							"used", d.used, "locked", d.locked, "start_time", oc.start, "end_time", oc.end));
				out.add(o("id", oc.id, "name", s(st.combos.get(oc.comboId), "name"), "start_time", oc.start,
						"end_time", oc.end, "details", details));
			}
			return out;
		});
	}
}
