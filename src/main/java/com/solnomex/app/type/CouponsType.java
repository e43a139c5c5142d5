/*
 * Holds one coupon's name, image, summary, time range and counts, all as strings.
 */
package com.solnomex.app.type;

public class CouponsType {
    public String grantable;
    public String imgurl;
    public String name;
    public String total_number;
    public String start_time;
    public String end_time;
    public String id;
    public String summary;
}
