/*
 * Holds one combo's name, prices, time range, image and texts, with a list of DetailType entries
 * for its items and gifts.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class ComboDetailType {
    public String summary;
    public String name;
    public String price;
    public String original_price;
    public String start_time;
    public String end_time;
    public String imgurl;
    public String id;
    public String description;

    public ArrayList<DetailType> details;

    /**
     * Each entry links a product_id to its combo_id and keeps number and gift as strings.
     */
    public class DetailType {
        public String id;
        public String gift;
        public String number;
        public String product_id;
        public String combo_id;
        public String  brand;
    }
}
