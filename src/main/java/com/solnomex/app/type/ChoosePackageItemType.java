package com.solnomex.app.type;

import java.io.Serializable;
import java.util.List;

/**
 * A combo the member owns that can pay for products of an order (combo/getMyAvilableCombo).
 * Gson fills the fields by their JSON names; ChoosePackageActivity also builds copies of it and
 * returns them as an Intent extra, hence Serializable.
 */
public class ChoosePackageItemType implements Serializable {
	private String name;
	private String start_time;
	private String end_time;
	private List<DetailsBean> details;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public List<DetailsBean> getDetails() {
		return details;
	}

	public void setDetails(List<DetailsBean> details) {
		this.details = details;
	}

	/**
	 * One product line of a combo: number units of product_id, of which used are spent and locked
	 * are held by unpaid orders. ifcheck and if_item_can_choose are screen state only; they are not
	 * in the server's JSON.
	 */
	public static class DetailsBean implements Serializable {
		private String cud_id;
		private String product_id;
		private String brand;
		private int number;
		private int used;
		private int locked;
		private String start_time;
		private String end_time;
		private boolean ifcheck;
		private boolean if_item_can_choose;

		public String getCud_id() {
			return cud_id;
		}

		public void setCud_id(String cud_id) {
			this.cud_id = cud_id;
		}

		public String getProduct_id() {
			return product_id;
		}

		public void setProduct_id(String product_id) {
			this.product_id = product_id;
		}

		public String getBrand() {
			return brand;
		}

		public void setBrand(String brand) {
			this.brand = brand;
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public int getUsed() {
			return used;
		}

		public int getLocked() {
			return locked;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public boolean getIfcheck() {
			return ifcheck;
		}

		public void setIfcheck(boolean ifcheck) {
			this.ifcheck = ifcheck;
		}

		public boolean getIfCanChoose() {
			return if_item_can_choose;
		}

		public void setIf_item_can_choose(boolean if_item_can_choose) {
			this.if_item_can_choose = if_item_can_choose;
		}
	}
}
