/*
 * Holds one banner entry; the one-argument constructor sets only image and leaves the numbers at
 * zero.
 */
package com.solnomex.app.type;

public class HomeBanner {
	public int id;

	public String image;

	public String title;

	public String content;

	public String picture;

	public String location;

	public int type;

	public int status;

	public String url;

	public HomeBanner(String image) {
		this.image = image;
	}

	public HomeBanner() {
	}
}
