/*
 * Holds one page of records. total and page are ints that start at 0, and records stays null until
 * it is assigned. Each Record keeps its amounts and prices as strings and its flags as booleans
 * that default to false.
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class RecordListType {
	public int total;
	public ArrayList<Record> records;
	public int page;

	public class Record {
		public String amount;
		public String payMethod;
		public String id;
		public String orderId;
		public String description;
		public boolean expire;
		public String createDate;
		public String payer;
		public String name;
		public int payType;
		public String summary;
		public String sn;
		public boolean used;
		public String recordId;
		public String imgurl;
		public String end_time;
		public String start_time;
		public boolean allused;
		public String original_price;
		public String price;
		public ArrayList<DetailType> details;
		public String combo_id;
		/**
		 * Unlike the booleans on Record, each detail line keeps its count and its flags, including
		 * used, as strings.
		 */
		public class DetailType{
			public String product_id;
			public String brand;
			public String number;
			public String id;
			public String gift;
			public String locked;
			public String used;
			public String combo_id;
		}
	}
}
