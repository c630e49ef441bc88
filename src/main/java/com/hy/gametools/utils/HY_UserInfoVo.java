/*
 * Static ids shared after login, plus a per-instance uid. getUserId and setUserId read and write
 * the instance field, not the static userId.
 */
package com.hy.gametools.utils;

/**
 * 登录后的用户 id
 */
public class HY_UserInfoVo {
	public static String userId;          // u9uid
	public static String channelUserId;
	private String uid;

	public String getUserId() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}
}
