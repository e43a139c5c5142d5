package com.solnomex.app.type;

import java.io.Serializable;

/**
 * The token is stored under "local.solnomex.token" by the address screens after a refresh.
 * Money-like fields are strings.
 */
public class UserResponse implements Serializable {
	public String token;
	public String expiresIn;
	public String refreshToken;
	public String userId;
	public String name;
	public String phone;
	public String email;
	public String hasPayPwd;
	public String money;
	public String exclusiveMoney;
	public String point;
	public String manMian;
	public String youHui;
	public String wechatid;
	public String unionId;
	public String yunFei;
	public String mobile;
	public String openid;
	public String portrait;

}
