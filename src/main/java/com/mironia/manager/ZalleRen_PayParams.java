/*
 * Plain holder of cashier payment parameters, with getters and setters and no validation. Unset
 * fields keep Java defaults, so strings are null and amount is 0. Every field is independent, and
 * nothing in this class ties the order id, amount or URL to each other.
 */
package com.mironia.manager;

/**
 * 收银台支付参数
 */
public class ZalleRen_PayParams {
	private String gameOrderId;
	/**
	 * Integer amount; it is 0 until set.
	 */
	private int amount;
	private String u9Uid;
	private String productName;
	private String payUrl;
	private String body;
	private String appExtInfo;

	public String getGameOrderId() { return gameOrderId; }
	public void setGameOrderId(String gameOrderId) { this.gameOrderId = gameOrderId; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public String getU9Uid() { return u9Uid; }
	public void setU9Uid(String u9Uid) { this.u9Uid = u9Uid; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getPayUrl() { return payUrl; }
	public void setPayUrl(String payUrl) { this.payUrl = payUrl; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getAppExtInfo() { return appExtInfo; }
	public void setAppExtInfo(String appExtInfo) { this.appExtInfo = appExtInfo; }
}
