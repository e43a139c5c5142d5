package com.solnomex.app.type;

import java.io.Serializable;

/**
 * What a third-party sign-in (QQ, WeChat, Weibo) hands back about the user. UserLoginActivity
 * fills it and passes it as the "userInfo" extra to UserThirdActivity, hence Serializable.
 */
public class UserInfo implements Serializable {
	private String userIcon;
	private String userName;
	private String accessToken;
	/** The platform's exported account data (a JSON string). */
	private String data;
	private String openId;
	private String unionId;
	/** "QQ", "Wechat" or "SinaWeibo". */
	private String type;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
