/*
 * Order details the game fills in before calling HY_GameProxy.startPay.
 * HttpUtils.getPayInfoRequest turns them into the order request: amount and exchange become
 * decimal strings (600 becomes "600"), and gameOrderId is sent as app_order_id.
 */
package com.hy.gametools.manager;

/**
 * 游戏支付参数
 */
public class HY_PayParams {
	private int amount;
	private int exchange;
	private String productId;
	private String productName;
	private String body;
	private String callBackUrl;
	private String gameOrderId;
	private String appExtInfo;
	/**
	 * getPayInfoRequest never sends this field. It only carries the server's order number once
	 * something sets it.
	 */
	private String orderId;     // 服务器订单号

	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public int getExchange() { return exchange; }
	public void setExchange(int exchange) { this.exchange = exchange; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getCallBackUrl() { return callBackUrl; }
	public void setCallBackUrl(String callBackUrl) { this.callBackUrl = callBackUrl; }
	public String getGameOrderId() { return gameOrderId; }
	public void setGameOrderId(String gameOrderId) { this.gameOrderId = gameOrderId; }
	public String getAppExtInfo() { return appExtInfo; }
	public void setAppExtInfo(String appExtInfo) { this.appExtInfo = appExtInfo; }
	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
}
