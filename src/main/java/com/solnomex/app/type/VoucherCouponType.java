/*
 * Holds one voucher as a type string, an entity describing how it is granted, and a list of items
 * whose objects describe coupon rules. Nested classes are non-static inner classes, so each
 * instance is tied to an instance of its enclosing class. The entity and item wrappers match
 * VouckerType field for field. They differ in EntityDetail, which here carries coupon rule and
 * discount fields, and in ItemsObject, which here carries rule and tag fields instead of prices
 * and detail lines. Every scalar value, counts and flags included, is a string.
 */
package com.solnomex.app.type;

import java.io.Serializable;
import java.util.ArrayList;

public class VoucherCouponType implements Serializable{
	public String type;
	public VoucherEntity entity;
	public ArrayList<VoucherItems> items;
	/**
	 * Grant, interval, limit and count settings are all strings, so any arithmetic on them needs
	 * parsing first.
	 */
	public class VoucherEntity implements Serializable{
		public String id;
		public String name;
		public String summary;
		public String description;
		public String imgurl;
		public String status;
		public String member_number;
		public String grant_type;
		public String grant_event;
		public String grant_value;
		public String interval_number;
		public String interval_day;
		public String grant_limit;
		public String active_time;
		public String combo_details;
		public String active;
		public String start_time;
		public String end_time;
		public String create_date;
		public String modify_date;
		public String itotal_numberd;
		public String granted;
		public ArrayList<EntityDetail> detail;
		/**
		 * One entry per coupon rule. discountType, discountValue and conditionValue are separate
		 * strings, and nothing here ties them together.
		 */
		public class EntityDetail implements Serializable{
			public String cid;
			public String couponRuleName;
			public String tagName;
			public String conditionValue;
			public String discountType;
			public String discountValue;
			public String condition_type;
			public String num;
			public String couponName;
		}
	}
	/**
	 * itemObject is always typed as ItemsObject, whatever value itemType holds.
	 */
	public class VoucherItems implements Serializable{
		public ItemsObject itemObject;
		public String itemType;
		public String itemId;
		public String itemStr;
		public class ItemsObject implements Serializable{
			public String id;
			public String conditionType;
			public String use_type;
			public String imgurl;
			public String name;
			public String summary;
			public String description;
			public String create_date;
			public String modify_date;
			public String status;
			public String start_time;
			public String end_time;
			public String active;
			public String active_time;
			public String discountType;
			public String conditionValue;
			public String couponRuleName;
			public String tagName;
			public String couponRuleSummary;
			public String discountValue;
			public String tagSummary;
			public String coupon_rule_id;
			public String tag_id;
			public String duration;
		}
	}
}
