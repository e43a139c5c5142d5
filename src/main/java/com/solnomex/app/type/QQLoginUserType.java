/*
 * Holds a login user's tokens, expiry values and profile details as public strings. Nothing here
 * sets, checks or refreshes them.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class QQLoginUserType implements Serializable{

	public String pf;
	public String pay_token;
	public String expiresTime;
	public String nickname;
	public String pfkey;
	public String gender;
	public String icon;
	public String secret;
	public String iconQzone;
	public String userID;
	public String token;
	public String expiresIn;

}
