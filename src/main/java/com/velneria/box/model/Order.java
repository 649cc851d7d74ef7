/*
 * Holds one order: its ids and number, a state string, the quantity, the total price, the ordered
 * goods, the buyer's phone and the order time.
 */
package com.velneria.box.model;

/**
 * 订单
 */
public class Order {
	/**
	 * orderId, orderNum and identifier are three separate strings, and nothing here keeps them in
	 * step.
	 */
	private String orderId;
	private String orderNum;
	private String identifier;
	private String indentState;
	/**
	 * The quantity and the total are primitives, so they read 0 and 0.0 until set, never null.
	 */
	private int buyNum;
	/**
	 * A double, so sums of prices can carry binary rounding; format it to the needed decimals
	 * before showing it.
	 */
	private double sumPrice;
	private Goods goods;
	private String buyMobile;
	private String orderTime;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIndentState() {
		return indentState;
	}

	public void setIndentState(String indentState) {
		this.indentState = indentState;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public double getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(double sumPrice) {
		this.sumPrice = sumPrice;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public String getBuyMobile() {
		return buyMobile;
	}

	public void setBuyMobile(String buyMobile) {
		this.buyMobile = buyMobile;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

}
