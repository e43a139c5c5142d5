/*
 * Holds the full view of one order: a head record, item lines, combo entries, discount groups,
 * comments and box pickup data.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class OrderViewType {
    public OrderView order;
    public ArrayList<OrderGood> orderItems;
    /**
     * The entry type is spelled PacakgeInfo, and code that refers to it must use that spelling.
     */
    public ArrayList<PacakgeInfo> combo;
    /**
     * A single object, not a list; its four lists split the discounts by kind.
     */
    public DiscountInfo discountList;
    public ArrayList<OrderComment> orderComments;
    public ArrayList<OrderBox> orderBoxs;

    /**
     * Here flag, subStatus and orderStatus are ints, while OrderListType keeps them as strings.
     */
    public class OrderView {
        public String orderId;
        public String receiver;
        public String addressId;
        public String scheduleTime;
        public String orderSn;
        public String phone;
        /**
         * Int fields stay 0 when the reply has no value for them.
         */
        public int flag;
        public int subStatus;
        public int orderStatus;
        public String totalPrice;
        public String createDate;
        public String shippingPrice;
        public String orderPrice;
        public String offPrice;
        public String comments;
        public String address;
        public String paymentMethod;
        public String is_paid;
        public String washagainId;
    }

    public class OrderGood {
        public String quantity;
        public String name;
        public String unitPrice;
        public String orderItemId;
        public String productId;
        public String image;
        public String wash_time_text;
        public int wash_time;
    }

    /**
     * price is a double here, unlike the string prices elsewhere in this type.
     */
    public class PacakgeInfo {
        public String name;
        public String proid;
        public String brand;
        public double price;
    }

    /**
     * The four inner lists share the same two string fields, discount and info, but are separate
     * types.
     */
    public class DiscountInfo {
        public ArrayList<DiscountInfoCancel> cancel;
        public ArrayList<DiscountInfoCoupon> coupon;
        public ArrayList<DiscountInfoProducts> products;
        public ArrayList<DiscountInfoCombo> combo;

        public class DiscountInfoProducts {
            public String discount;
            public String info;
        }

        public class DiscountInfoCombo {
            public String discount;
            public String info;
        }

        public class DiscountInfoCoupon {
            public String discount;
            public String info;
        }

        public class DiscountInfoCancel {
            public String discount;
            public String info;
        }
    }

    public class OrderComment {
        public String comments;
        public String createdTime;
        public String commentId;
        public String role;
        public String userId;
    }

    /**
     * Holds the box, grid and bag codes together with the three password strings for one order.
     */
    public class OrderBox {
        public String boxId;
        public String boxAddress;
        public String gridNumber;
        public String boxPwd;
        public String takeOutPwd;
        public String takeInPwd;
        public String bagCode;
    }
}
