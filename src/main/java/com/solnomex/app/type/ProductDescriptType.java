/*
 * Holds one product's description as public strings, with its prices as text and up to five extra
 * images. Only cubage has a default, 2.0.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class ProductDescriptType implements Serializable {
	public String prodId;
	public String image;
	public String marketPrice;
	public String category;
	public String price;
	public String memberPrice;
	public String vipPrice;
	public String name;
	public String introduction;
	public double cubage = 2.0;
	public String image1;
	public String image2;
	public String image3;
	public String image4;
	public String image5;
}
