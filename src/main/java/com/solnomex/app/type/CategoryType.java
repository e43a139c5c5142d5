/*
 * Holds one category; the constructors fill only image, or only type and name, and leave the other
 * fields null.
 */
package com.solnomex.app.type;

public class CategoryType {
	public String name;
	public String image;
	public String clsId;
	public String type;
	public String description;

	public CategoryType(String image) {
		this.image = image;
	}

	public CategoryType(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public CategoryType() {
	}
}
