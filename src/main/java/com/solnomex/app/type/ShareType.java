/*
 * Holds the image, title, content and url strings of one share, with no logic.
 */
package com.solnomex.app.type;

public class ShareType {
	public String image;
	public String content;
	public String title;
	public String url;
}
