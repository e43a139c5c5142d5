/*
 * Holds one page of order summaries: page and totalOrders as ints, and a list of orders.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class OrderListType {
    public int page;
    public int totalOrders;
    public ArrayList<OrderType> data;

    /**
     * Each order keeps its ids, dates, price and status fields as strings, plus a list of item
     * lines.
     */
    public class OrderType {
        public String orderId;
        public String orderSn;
        public String createDate;
        public String totalPrice;
        public String orderStatus;
        public String subStatus;
        public String flag;
        /**
         * Holds "1" or "0" as a string, so callers compare text, not numbers.
         */
        public String is_service;//是否服务 1是 0不是
        public String is_paid;
        public ArrayList<OrderItemType> orderItem;
        public String washagainId;
        public String box_name;
        public class OrderItemType {
            public String quantity;
            public String name;
            public String unitPrice;
            public String orderItemId;
            public String productId;
            public String image;
        }
    }

}
