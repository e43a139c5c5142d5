/*
 * Holds one shop product with prices as strings; the one-argument constructor fills only image and
 * leaves every other field null or zero.
 */
package com.solnomex.app.type;

public class CategoryShopType {
	public String image;
	public int addnum;
	public String marketPrice;
	public String name;
	public String price;
	public String vipPrice;
	public String memberPrice;
	public String prodId;
	public String introduction;
	public int volume;

	public CategoryShopType(String image) {
		this.image = image;
	}

	public CategoryShopType() {
	}
}
