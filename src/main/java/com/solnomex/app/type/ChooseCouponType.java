/*
 * Holds one selectable coupon choice: its ids, time range, texts and a nested Details object with
 * the discount rules and product prices, all as strings.
 */
package com.solnomex.app.type;

import java.io.Serializable;
import java.util.ArrayList;

public class ChooseCouponType implements Serializable {

    public Details details;
    public String startTime;
    public String selectAddonInfo;
    public String itemId;
    public String selectStatus;
    public String selectImg;
    public String groupId;
    public String endTime;
    public String selectId;
    public String selectSummary;
    public String selectInfo;
    public String targetId;
    /**
     * A non-static inner class, so each Details keeps a reference to its enclosing
     * ChooseCouponType, and serializing a Details also serializes that outer object.
     */
    public class Details implements Serializable {
        public ArrayList<ProductList> productLists;
        public String conditionValue;
        public String tagSummary;
        public String useType;
        public String discountType;
        public String couponSummary;
        public String discountValue;
        public String conditionType;
        /**
         * Also non-static, so each ProductList refers to its enclosing Details and, through it, to
         * the outer ChooseCouponType.
         */
        public class ProductList implements Serializable {
            public String product_id;
            public String original_price;
            public String price;
        }
    }

}
