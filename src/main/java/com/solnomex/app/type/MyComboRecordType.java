/*
 * Holds one page of combo purchase records: total and page number as ints, and a list of records.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class MyComboRecordType {
    public int total;
    public int page;

    /**
     * Each Record carries one bought combo's texts, prices and time range, plus a list of Detail
     * lines with the number and used counts as strings.
     */
    public ArrayList<Record> records;

    public class Record {
        public String imgurl;
        public String promoter_key;
        public String price;
        public String summary;
        public String original_price;
        public String name;
        public String member_id;
        public String description;
        public String id;
        public String end_time;
        public String create_date;
        public String start_time;
        public String combo_id;
        /**
         * Detail is nested two levels deep and is non-static, so each one refers to its Record.
         */
        public ArrayList<Detail> details;

        public class Detail {
            public String number;
            public String used;
            public String  brand;
            public String gift;

        }
    }
}
