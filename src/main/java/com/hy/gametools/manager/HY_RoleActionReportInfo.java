/*
 * Plain data holder for one role action report, covering server zone, role, chat, purchase and
 * coin details plus an action type code. Every accessor is a direct get or set with no validation,
 * so nulls and any numbers are stored exactly as given. Unset string fields stay null, except
 * first_pay, which starts as "0"; int fields start at 0.
 */
package com.hy.gametools.manager;

public class HY_RoleActionReportInfo {
	/**
	 * type and mobile are public, so they can be written directly as well as through setType and
	 * setMobile.
	 */
	public int type;
	public String mobile;
	/**
	 * Flag stored as an int starting at 0; the setter accepts any int.
	 */
	private int is_role_create = 0;
	private String get_item;
	/**
	 * Money amounts are kept as strings, while the coin counts below are ints, so numeric amounts
	 * must be passed in already formatted as text.
	 */
	private String amount;
	private String total_amount;
	private String buy_channel;
	private String vip;
	private String party_name;
	private String chat_area;
	private String chat_content;
	private String chat_to;
	private String zone_id; // 服务器id
	private String zone_name; // 服务器名称
	private String role_id;
	private String role_name;
	private String role_level;
	private String serverurl;
	private String avatar;
	/**
	 * Flag stored as a string rather than a boolean, defaulting to "0".
	 */
	private String first_pay = "0";//首次充值标记
	/**
	 * coin_count, use_coin and left_coin are independent ints; no relation between them is
	 * enforced.
	 */
	private int coin_count;
	private int use_coin;
	private String chat_area_id;
	private int left_coin;
	private String reason;
	private int cur_time;
	
	/**
	 * Returns the public field, so a direct write to type is also seen here.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getIs_role_create() {
		return is_role_create;
	}
	public void setIs_role_create(int is_role_create) {
		this.is_role_create = is_role_create;
	}
	
	public String getGet_item() {
		return get_item;
	}
	public void setGet_item(String get_item) {
		this.get_item = get_item;
	}
	
	
	/**
	 * Returns the text exactly as set, with no parsing or rounding.
	 */
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	
	public String getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}
			
	public String getFirst_pay() {
		return first_pay;
	}
	public void setFirst_pay(String first_pay) {
		this.first_pay = first_pay;
	}
			
	
	
	public String getBuy_channel() {
		return buy_channel;
	}
	public void setBuy_channel(String buy_channel) {
		this.buy_channel = buy_channel;
	}
	
	
	
	public int getUse_coin() {
		return use_coin;
	}
	public void setUse_coin(int use_coin) {
		this.use_coin = use_coin;
	}
	
	
	
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
		
	public int getCoin_count() {
		return coin_count;
	}
	public void setCoin_count(int coin_count) {
		this.coin_count = coin_count;
	}
	
	
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	
	
	
	public String getChat_area() {
		return chat_area;
	}
	public void setChat_area(String chat_area) {
		this.chat_area = chat_area;
	}
	
	
	public String getChat_area_id() {
		return chat_area_id;
	}
	public void setChat_area_id(String chat_area_id) {
		this.chat_area_id = chat_area_id;
	}
	
	
	public String getChat_content() {
		return chat_content;
	}
	public void setChat_content(String chat_content) {
		this.chat_content = chat_content;
	}
	
	
	
	public String getChat_to() {
		return chat_to;
	}
	public void setChat_to(String chat_to) {
		this.chat_to = chat_to;
	}
	
	
	
	
	/**
	 * cur_time is an int, and the setter stores it unchanged.
	 */
	public int getCur_time() {
		return cur_time;
	}
	public void setCur_time(int cur_time) {
		this.cur_time = cur_time;
	}
	
	
	
	
	public String getZone_id() {
		return zone_id;
	}
	public void setZone_id(String zone_id) {
		this.zone_id = zone_id;
	}
	
	
	
	
	public String getZone_name() {
		return zone_name;
	}
	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
	}
	
	
	public String getRole_id() {
		return role_id;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	
	
	public String getRole_name() {
		return role_name;
	}
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	
	
	
	
	public String getRole_level() {
		return role_level;
	}
	public void setRole_level(String role_level) {
		this.role_level = role_level;
	}
	
	
	
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	
	
	public String getParty_name() {
		return party_name;
	}
	public void setParty_name(String party_name) {
		this.party_name = party_name;
	}
	
	
	public int getLeft_coin() {
		return left_coin;
	}
	public void setLeft_coin(int left_coin) {
		this.left_coin = left_coin;
	}
	
	
	
	
	public String getServerurl() {
		return serverurl;
	}
	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}
	
	
	
	
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	

	
	
}
