/*
 * Holds a pre-order's data as plain public fields: a discount breakdown, lists of combo, coupon
 * and product entries, one door option and a string named random. Every nested class is a
 * non-static inner class, so each instance is tied to an instance of the class around it and can't
 * be created without one. Nothing here reads or checks the values. Prices and amounts are kept as
 * strings, and every field starts out null.
 */
package com.solnomex.app.type;

import java.io.Serializable;
import java.util.ArrayList;

public class PreOrderType {
	public DiscountList discountList;
	public ArrayList<ComboOptions> comboOptions;
	public ArrayList<CouponOptions> couponOptions;
	public ArrayList<Products> products;
	public DoorOptions doorOptions;
	public String random;
	/**
	 * Groups four lists, one per kind of discount (door, coupon, products, combo). Each entry is
	 * the same pair of info and discount strings under its own type.
	 */
	public class DiscountList implements Serializable{
		public ArrayList<Door> door;
		public ArrayList<CouponList> coupon;
		public ArrayList<DiscountListproducts> products;
		public ArrayList<ComboList> combo;
		public class Door implements Serializable{
			public String info;
			public String discount;
		}
		public class CouponList implements Serializable{
			public String info;
			public String discount;
		}
		public class DiscountListproducts implements Serializable{
			public String info;
			public String discount;
		}
		public class ComboList implements Serializable{
			public String info;
			public String discount;
		}
	}
	/**
	 * Shares its eleven selection fields with ComboOptions and differs only in its details type,
	 * which carries the coupon's condition, discount and eligible products.
	 */
	public class CouponOptions implements Serializable{
		public String selectAddonInfo;
		public String selectId;
		public String selectImg;
		public String itemId;
		public String groupId;
		public String selectInfo;
		public String startTime;
		public String targetId;
		public String selectStatus;
		public String selectSummary;
		public String endTime;
		public CouponDetails details;
		public class CouponDetails implements Serializable{
			public String conditionValue;
			public String tagSummary;
			public ArrayList<ProductList> productList;
			public String discountValue;
			public String discountType;
			public String useType;
			public String conditionType;
			public String couponSummary;
			public class ProductList implements Serializable{
				public String product_id;
				public String original_price;
				public String price;
			}
		}
	}
	public class ComboOptions implements Serializable{
		public String selectAddonInfo;
		public String selectId;
		public String selectImg;
		public String itemId;
		public String groupId;
		public String selectInfo;
		public String startTime;
		public String targetId;
		public String selectStatus;
		public String selectSummary;
		public String endTime;
		public ComboDetails details;
		public class ComboDetails implements Serializable{
			public String productId;
			public String  price;
			public String  brand;
			public String  comboName;
		}
	}
	/**
	 * Unlike the option classes above, it and its Details do not implement Serializable.
	 */
	public class DoorOptions{
		public String selectId;
		public String selectImg;
		public String selectInfo;
		public Details details;
		public String selectSummary;
		public String selectStatus;
		public class Details{
			public String shippinPrice;
		}
	}
	/**
	 * Has the same three string fields as CouponDetails.ProductList but is a separate type, so the
	 * two aren't interchangeable.
	 */
	public class Products{
		public String product_id;
		public String original_price;
		public String price;
	}
}
