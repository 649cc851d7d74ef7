/*
 * Holds one coupon's description as strings: title, validity window, price, type, explanatory text
 * and image path. Every field starts null.
 */
package com.velneria.box.model;

/**
 * 优惠券说明
 */
public class Explain {
	private String id;
	private String title;
	/**
	 * The validity window is two strings, so checking whether a date falls inside it needs both
	 * parsed first.
	 */
	private String startTime;
	private String endTime;
	private String price;
	private String type;
	private String explain;
	private String path;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
