/*
 * Holds one message with image, text, link, prices and codes; it is Serializable, so it can travel
 * in an Intent.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class MsgType implements Serializable {
	public String image;

	public String message;

	public String path;
	
	public String price;
	
	public String firstPrice;
	
	public boolean isFirst;

	public String url;
	
	public String good_total;
	
	public String r_uuid;
	
	public String authCode;
	
}
