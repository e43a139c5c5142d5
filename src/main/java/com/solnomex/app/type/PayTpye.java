/*
 * Holds one pay plan's dates, name, price and VIP days as strings; it is Serializable, so it can
 * travel in an Intent.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class PayTpye implements Serializable {
    public String beginDate;
    public String addonStr;
    public String endDate;
    public String name;
    public String price;
    public String freeValue;
    public String vipDay;
    public String id;
}
