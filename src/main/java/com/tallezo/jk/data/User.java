/*
 * Holds the signed-in user's name, openid, access token and app id, fixed at construction; only
 * the name and openid have getters.
 */
package com.tallezo.jk.data;

/**
 * 登录用户（customer 表）
 */
public class User {
	private String username;
	private String openid;
	private String accessToken;
	private String appId;

	public User(String username, String openid, String accessToken, String appId) {
		this.username = username;
		this.openid = openid;
		this.accessToken = accessToken;
		this.appId = appId;
	}

	public String getUsername() {
		return username;
	}

	public String getOpenid() {
		return openid;
	}
}
