/*
 * Holds one store: its identity and logo, star rating, distance, address and phone, map position,
 * several flag strings, an activity text, two times and its goods list.
 */
package com.velneria.box.model;

import java.util.List;

/**
 * 商家
 */
public class Store {
	private String storeId;
	private String storeName;
	private String storeLogo;
	private String starNum;//星级
	/**
	 * Distance is a string, so sorting stores by it needs parsing, and null or text that is not a
	 * number breaks that.
	 */
	private String distance;
	private String address;
	private String telephone;
	/**
	 * Longitude and latitude are strings, and Double.parseDouble throws on null or on text that is
	 * not a number, so check them before use.
	 */
	private String longitude;
	private String latitude;
	/**
	 * isSale, hasCoupon and isAttention are flag strings, and this class does not fix which values
	 * mean yes.
	 */
	private String isSale;
	private String hasCoupon;
	private String isAttention;
	private String storeActivity;//商家活动
	/**
	 * startTime and finishTime are text, so comparing them with the clock needs both parsed.
	 */
	private String startTime;
	private String finishTime;
	private List<Goods> list;//商品

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public String getStarNum() {
		return starNum;
	}

	public void setStarNum(String starNum) {
		this.starNum = starNum;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIsSale() {
		return isSale;
	}

	public void setIsSale(String isSale) {
		this.isSale = isSale;
	}

	public String getHasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(String hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public String getStoreActivity() {
		return storeActivity;
	}

	public void setStoreActivity(String storeActivity) {
		this.storeActivity = storeActivity;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public List<Goods> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getList.
	 */
	public void setList(List<Goods> list) {
		this.list = list;
	}

}
