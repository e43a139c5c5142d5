/*
 * Wraps a list of coupon-center entries, each with counts, intervals, time range and grant flags
 * kept as strings.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class CouponCenterType {
    /**
     * The entries are non-static inner objects, so each one refers to its CouponCenterType.
     */
    public ArrayList<CouponCenterData> data;

    public class CouponCenterData {
        public String granted;
        public String imgurl;
        public String member_number;
        public String summary;
        public String name;
        public String interval_day;
        public String end_time;
        public String start_time;
        public String id;
        public String preheat;
        public String grantable;
        public String total_number;
        public String interval_number;
    }
}
