/*
 * One gift category: its name and the list of gifts in it, stored by reference without copying or
 * checking.
 */
package com.velneria.box.model;

import java.util.List;

/**
 * 礼物分类
 */
public class GiftType {
	private String giftTypeName;
	private List<Gift> giftList;

	public String getGiftTypeName() {
		return giftTypeName;
	}

	public void setGiftTypeName(String giftTypeName) {
		this.giftTypeName = giftTypeName;
	}

	public List<Gift> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}

}
