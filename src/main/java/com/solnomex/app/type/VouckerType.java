/*
 * Holds one voucher as a type string, an entity describing how it is granted, and a list of items
 * whose objects describe priced packages with detail lines. Nested classes are non-static inner
 * classes, so each instance needs an enclosing instance. The entity fields and item wrappers match
 * VoucherCouponType exactly. The difference lies in the innermost classes: EntityDetail names a
 * combo, and ItemsObject holds prices and a list of product detail lines. Every scalar value,
 * including counts, limits and statuses, is a string.
 */
package com.solnomex.app.type;

import java.io.Serializable;
import java.util.ArrayList;

public class VouckerType implements Serializable{
	public String type;
	public VoucherEntity entity;
	public ArrayList<VoucherItems> items;

	public class VoucherEntity implements Serializable {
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
		 * Names a combo only by cid and comboName, with its count in num as a string.
		 */
		public class EntityDetail implements Serializable {
			public String cid;
			public String comboName;
			public String num;
		}
	}

	public class VoucherItems implements Serializable{
		public String itemType;
		public ItemsObject itemObject;
		public String itemId;
		public String itemStr;

		/**
		 * Has its own itemStr, separate from the itemStr on the enclosing VoucherItems, so the two
		 * can hold different values.
		 */
		public class ItemsObject implements Serializable {
			public String original_price;
			public String create_date;
			public String name;
			public String summary;
			public String imgurl;
			public String description;
			public String price;
			public String type;
			public String status;
			public String modify_date;
			public String start_time;
			public String active_time;
			public String itemStr;
			public String active;
			public String duration;
			public String end_time;
			public String id;
			public String maxlimit;
			public ArrayList<ItemsDetails> details;
			/**
			 * number and gift are strings like every other field here, so a count must be parsed
			 * before it is used.
			 */
			public class ItemsDetails implements Serializable {
				public String number;
				public String combo_id;
				public String gift;
				public String brand;
				public String status;
				public String id;
				public String product_id;
				public String create_date;
				public String modify_date;
			}
		}
	}
}
