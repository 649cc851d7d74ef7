/*
 * Carries one merchant's id, name, address, hot flag, phone and distance, all as strings with
 * plain accessors.
 */
package com.velneria.box.model;

/**
 * 商品所属的商家
 */
public class Buessiness {
	private String id;
	private String name;
	private String address;
	private String isHotBusinesser;
	private String tell;//商家电话
	/**
	 * Kept as a string, not a number, so sorting or comparing by distance needs an explicit parse,
	 * and an unset value is null.
	 */
	private String distance;//距离（米）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsHotBusinesser(String isHotBusinesser) {
		this.isHotBusinesser = isHotBusinesser;
	}

	public String getTell() {
		return tell;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
