/*
 * Holds WeChat pay parameters; the combo pay screen checks only appid before passing the raw
 * response on.
 */
package com.solnomex.app.type;

public class OrderWechatPayResponse {
	public String nonce_str = null;

	public String appid;

	public String partnerId = null;

	public String prepay_id = null;

	public String timeStamp = null;

	public String paySign = null;

	public String signType = null;

	public String orderId;
}
