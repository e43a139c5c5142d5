/*
 * Holds a user's coupon list: a total count and a list of records.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class MyCouponType {
    public int total;
    public ArrayList<CouPonRecord> records;

    /**
     * Each record joins the coupon and its rule, with condition, discount and use type, the lock,
     * use and validity times, and status flags, all kept as strings.
     */
    public class CouPonRecord {
        public String conditionValue;
        public String tagSummary;
        public String create_date;
        public String orderid;
        public String lock_time;
        public String coupon_id;
        public String modify_date;
        public String tagName;
        public String status;
        public String couponSummary;
        public String use_time;
        public String start_time;
        public String discountType;
        public String conditionType;
        public String useType;
        public String couponRuleName;
        public String couponRuleSummary;
        public String use_status;
        public String useAble;
        public String id;
        public String discountValue;
        public String end_time;
        public String member_id;
        public String couponName;
    }
}
