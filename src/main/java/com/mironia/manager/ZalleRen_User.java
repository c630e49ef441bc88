/*
 * Mutable holder of one SDK account. ZalleRen_PhoneHttp.userOf fills guid, user name, uid, token
 * and mobile from a server reply. The instance stored in ZalleRen_SDK.mUser supplies guid and
 * token to the token-check, logout and real-name requests. All other fields are stored and
 * returned as given, with no checks or conversions.
 */
package com.mironia.manager;

/**
 * SDK 账号信息
 */
public class ZalleRen_User {
	/**
	 * Sent to the server as the guid parameter; userOf fills it from the reply's guid field.
	 */
	private String userId;      // guid
	/**
	 * The key under which a successful real-name check is recorded in RealName_Data and later
	 * looked up by HY_Utils.realNameType.
	 */
	private String userName;
	private String uid;
	/**
	 * A non-empty token is what makes userOf install a parsed user as the global user.
	 */
	private String token;
	private String mobile;
	private String sessionId;
	private String BBSUrl;
	private String BBSReferer;
	private String quiteImgUrl; // 退出界面图片
	private String noticeUrl;
	private String cs_vip_level;
	/**
	 * The int fields are 0 until set.
	 */
	private int is_news;
	private int is_show;
	private String member_center;
	private int is_show_gift;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getBBSUrl() { return BBSUrl; }
	public void setBBSUrl(String BBSUrl) { this.BBSUrl = BBSUrl; }
	public String getBBSReferer() { return BBSReferer; }
	public void setBBSReferer(String BBSReferer) { this.BBSReferer = BBSReferer; }
	public String getQuiteImgUrl() { return quiteImgUrl; }
	public void setQuiteImgUrl(String quiteImgUrl) { this.quiteImgUrl = quiteImgUrl; }
	public String getNoticeUrl() { return noticeUrl; }
	public void setNoticeUrl(String noticeUrl) { this.noticeUrl = noticeUrl; }
	public void setCs_vip_level(String cs_vip_level) { this.cs_vip_level = cs_vip_level; }
	public int getIs_news() { return is_news; }
	public void setIs_news(int is_news) { this.is_news = is_news; }
	public int getIs_show() { return is_show; }
	public void setIs_show(int is_show) { this.is_show = is_show; }
	public String getMember_center() { return member_center; }
	public void setMember_center(String member_center) { this.member_center = member_center; }
	public int getIs_show_gift() { return is_show_gift; }
	public void setIs_show_gift(int is_show_gift) { this.is_show_gift = is_show_gift; }
}
