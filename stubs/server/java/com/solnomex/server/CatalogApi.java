/*
 * Backend replacement, catalogue endpoints: categories and products, home ads, app versions,
 * settings and texts, recharge packages, lockers/stores/couriers by location, combos on sale.
 * Everything is read from the seed data in Store.
 */
package com.solnomex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.solnomex.server.Server.o;
import static com.solnomex.server.Store.d;
import static com.solnomex.server.Store.now;
import static com.solnomex.server.Store.parse;
import static com.solnomex.server.Store.s;

final class CatalogApi {

	private CatalogApi() {
	}

	/** One page (10 rows) of a list as {total, page, records}. */
	static Map<String, Object> pageOf(List<Object> all, int page) {
		int from = Math.min(all.size(), (page - 1) * 10);
		int to = Math.min(all.size(), from + 10);
		return o("total", all.size(), "page", page, "records", new ArrayList<Object>(all.subList(from, to)));
	}

	static boolean current(JsonObject o, String startKey, String endKey) {
		String a = s(o, startKey), b = s(o, endKey);
		return (a.isEmpty() || parse(a) <= now()) && (b.isEmpty() || parse(b) > now());
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The CloudViewType fields of a locker. */
	static Map<String, Object> cloud(JsonObject b, double lat, double lon) {
		double bl = d(b, "lat"), bo = d(b, "lon");
		return o("boxId", s(b, "boxId"), "boxName", s(b, "boxName"), "boxAddr", s(b, "boxAddr"), "branchNo", s(b, "branchNo"),
				"lat", bl, "lon", bo, "image", s(b, "image"), "mobile", s(b, "mobile"), "owner", s(b, "owner"),
				"ownerAddr", s(b, "ownerAddr"), "slogan", s(b, "slogan"), "canShangMen", s(b, "to_door"),
				"cityZip", s(b, "cityZip"), "adminId", s(b, "adminId"),
				"distances", (int) Math.round(distance(lat, lon, bl, bo)));
	}

	/** Entries within the search radius of (lat, lon), nearest first. */
	static List<Object> near(List<JsonObject> all, Server.Req r) {
		final double lat = Store.num(r.p("lat")), lon = Store.num(r.p("lon"));
		double radius = d(r.store.settings, "searchRadius");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject b : all)
			if (!b.has("service") && distance(lat, lon, d(b, "lat"), d(b, "lon")) <= radius)
				hits.add(b);
		Collections.sort(hits, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(distance(lat, lon, d(a, "lat"), d(a, "lon")), distance(lat, lon, d(b, "lat"), d(b, "lon")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (JsonObject b : hits)
			out.add(cloud(b, lat, lon));
		return out;
	}

	static Map<String, Object> shopItem(JsonObject p) {
		return o("prodId", s(p, "prodId"), "name", s(p, "name"), "image", s(p, "image"), "price", s(p, "price"),
				"marketPrice", s(p, "marketPrice"), "memberPrice", s(p, "memberPrice"), "vipPrice", s(p, "vipPrice"),
				"introduction", s(p, "introduction"), "volume", Store.i(p, "volume"), "category_type", Store.i(p, "category_type"));
	}

	static Map<String, Object> combo(JsonObject c) {
		List<Object> details = new ArrayList<Object>();
		for (JsonElement e : Store.arr(c, "details")) {
			JsonObject dj = e.getAsJsonObject();
			details.add(o("id", s(dj, "id"), "combo_id", s(c, "id"), "product_id", s(dj, "product_id"), "brand", s(dj, "brand"),
					"number", s(dj, "number"), "gift", s(dj, "gift").isEmpty() ? "0" : s(dj, "gift"), "status", "1",
					"create_date", s(c, "start_time"), "modify_date", s(c, "start_time")));
		}
		return o("id", s(c, "id"), "name", s(c, "name"), "summary", s(c, "summary"), "description", s(c, "description"),
				"price", s(c, "price"), "original_price", s(c, "original_price"), "imgurl", s(c, "imgurl"),
				"start_time", s(c, "start_time"), "end_time", s(c, "end_time"), "details", details);
	}

	static void register(Server s) {
		s.on("box/getMaxVolume", r -> Store.i(r.store.settings, "maxVolume"));

		s.on("products/listTopCls", r -> {
			List<Object> out = new ArrayList<Object>();
			for (JsonObject c : r.store.categories)
				out.add(o("clsId", s(c, "clsId"), "name", s(c, "name"), "image", s(c, "image"), "type", s(c, "type"),
						"description", s(c, "description")));
			return out;
		});

		s.on("products/listSubCls", r -> {
			String id = r.id();
			for (JsonObject c : r.store.categories)
				if (s(c, "clsId").equals(id)) {
					List<Object> out = new ArrayList<Object>();
					for (JsonElement e : Store.arr(c, "children")) {
						JsonObject sc = e.getAsJsonObject();
						out.add(o("clsId", s(sc, "clsId"), "name", s(sc, "name"), "image", s(sc, "image"), "type", s(c, "type"),
								"description", s(sc, "description")));
					}
					return out;
				}
			throw new Server.ApiError(500, "分类不存在");
		});

		s.on("products/listProducts", r -> {
			String id = r.id();
			List<Object> out = new ArrayList<Object>();
			for (JsonObject p : r.store.products.values())
				if (s(p, "clsId").equals(id))
					out.add(shopItem(p));
			return out;
		});

		s.on("products/getProdDetail", r -> {
			JsonObject p = r.store.product(r.id());
			if (p == null)
				throw new Server.ApiError(500, "商品不存在");
			Map<String, Object> m = shopItem(p);
			m.put("category", s(p, "clsId"));
			m.put("cubage", d(p, "volume"));
			for (int k = 1; k <= 5; k++)
				if (!s(p, "image" + k).isEmpty())
					m.put("image" + k, s(p, "image" + k));
			return m;
		});

		s.on("member/listAd", r -> {
			List<Object> out = new ArrayList<Object>();
			for (JsonObject a : r.store.ads)
				if (current(a, "start_time", "end_time"))
					out.add(o("id", Store.i(a, "id"), "title", s(a, "title"), "content", s(a, "content"), "image", s(a, "image"),
							"picture", s(a, "image"), "location", s(a, "location"), "type", Store.i(a, "type"), "status", 1,
							"url", s(a, "url")));
			return out;
		});

		s.on("property/appver", r -> r.store.versions);

		s.on("property/listProp", r -> {
			JsonObject st = r.store.settings;
			return Collections.singletonList(o("phone", s(st, "servicePhone"), "manMian", s(st, "manMian"),
					"youHui", s(st, "youHui"), "yunFei", s(st, "yunFei")));
		});

		s.on("property/listFaq", r -> qa(r.store.texts, "faq"));
		s.on("property/listCompensation", r -> qa(r.store.texts, "compensation"));
		s.on("property/listToDoorRule", r -> Store.arr(r.store.texts, "toDoorRules"));
		s.on("property/listComboRule", r -> Store.arr(r.store.texts, "comboRules"));
		s.on("property/listActiveRule", r -> Store.arr(r.store.texts, "activeRules"));
		s.on("property/payMethod", r -> r.store.settings.getAsJsonObject("payMethods"));

		s.on("property/isActiveCard", r -> {
			if (!r.store.settings.get("cardRechargeOpen").getAsBoolean())
				throw new Server.ApiError(500, "实体卡充值暂未开放");
			return o();
		});

		s.on("products/listPayCard", r -> {
			List<Object> out = new ArrayList<Object>();
			for (JsonObject p : r.store.recharge)
				if (current(p, "beginDate", "endDate"))
					out.add(o("id", s(p, "id"), "name", s(p, "name"), "price", s(p, "price"), "freeValue", s(p, "freeValue"),
							"vipDay", s(p, "vipDay").isEmpty() ? "0" : s(p, "vipDay"), "addonStr", s(p, "addonStr"),
							"beginDate", s(p, "beginDate"), "endDate", s(p, "endDate")));
			return out;
		});

		s.on("activity/getActivityInfosByRechageOnce", r -> {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (String price : r.p("prices", r.p("price", "")).split(",")) {
				if (price.trim().isEmpty())
					continue;
				String key = String.valueOf((int) Store.num(price));
				List<String> lines = new ArrayList<String>();
				for (JsonObject p : r.store.recharge)
					if ((int) d(p, "price") == (int) Store.num(price) && current(p, "beginDate", "endDate"))
						for (JsonElement g : Store.arr(p, "gifts"))
							lines.add(g.getAsString());
				out.put(key, lines);
			}
			return out;
		});

		s.on("box/getStoreListByLoc", r -> near(r.store.boxes, r));
		s.on("box/getStoreByLoc", r -> near(r.store.boxes, r));
		s.on("order/getDelivers", r -> near(r.store.delivers, r));

		s.on("box/getBoxDetail", r -> {
			JsonObject b = r.store.box(r.id());
			if (b == null || b.has("service"))
				throw new Server.ApiError(500, "云柜不存在");
			return o("boxId", s(b, "boxId"), "boxName", s(b, "boxName"), "boxAddr", s(b, "boxAddr"), "branchNo", s(b, "branchNo"),
					"lat", s(b, "lat"), "lon", s(b, "lon"), "to_door", s(b, "to_door"), "slogan", s(b, "slogan"),
					"image", s(b, "image"), "mobile", s(b, "mobile"), "owner", s(b, "owner"), "ownerAddr", s(b, "ownerAddr"));
		});

		s.on("box/getServiceBox", r -> {
			r.member();
			for (JsonObject b : r.store.boxes)
				if (b.has("service"))
					return s(b, "branchNo");
			throw new Server.ApiError(500, "暂无服务网点");
		});

		s.on("combo/getComboList", r -> {
			List<Object> out = new ArrayList<Object>();
			for (JsonObject c : r.store.combos.values())
				if (current(c, "start_time", "end_time"))
					out.add(combo(c));
			return out;
		});

		s.on("combo/getComboDetail", r -> {
			JsonObject c = r.store.combos.get(r.p("comboId", ""));
			if (c == null)
				throw new Server.ApiError(500, "套餐不存在");
			return combo(c);
		});
	}

	private static List<Object> qa(JsonObject texts, String key) {
		List<Object> out = new ArrayList<Object>();
		for (JsonElement e : Store.arr(texts, key)) {
			JsonObject q = e.getAsJsonObject();
			out.add(o("question", s(q, "question"), "answer", s(q, "answer"), "title", s(q, "question"), "content", s(q, "answer")));
		}
		return out;
	}
}
