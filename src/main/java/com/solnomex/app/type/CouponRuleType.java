package com.solnomex.app.type;

/**
 * One coupon usage rule from property/listActiveRule: a heading and its text. Gson fills the
 * fields by their JSON names.
 */
public class CouponRuleType {
	public String title;
	public String content;
}
