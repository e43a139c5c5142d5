/*
 * Holds one combo in a list, with the same head fields as ComboDetailType and a list of item
 * details.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class ComboType {
    public String summary;
    public String name;
    public String price;
    public String original_price;
    public String start_time;
    public String end_time;
    public String imgurl;
    public String id;
    public String description;

    public ArrayList<ComboDetailType> details;

    /**
     * This inner class has the same name as the top-level ComboDetailType but is a different type;
     * it adds create_date, modify_date and status.
     */
    public class ComboDetailType {
        public String id;
        public String gift;
        public String number;
        public String product_id;
        public String combo_id;
        public String create_date;
        public String modify_date;
        public String status;
        public String  brand;
    }
}
