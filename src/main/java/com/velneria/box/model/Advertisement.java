/*
 * Holds one advert as plain strings: its type, one id field for each of the goods, businesser and
 * page targets, and the image path. Nothing here links the type to the ids, and every field stays
 * null until its setter runs.
 */
package com.velneria.box.model;

/**
 * 广告
 */
public class Advertisement {
	private String advertisementType;//goods、businesser 或 page
	private String goodsId;
	private String businesserId;
	private String pageId;
	private String path;//广告图片路径

	public String getAdvertisementType() {
		return advertisementType;
	}

	public void setAdvertisementType(String advertisementType) {
		this.advertisementType = advertisementType;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getBusinesserId() {
		return businesserId;
	}

	public void setBusinesserId(String businesserId) {
		this.businesserId = businesserId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
