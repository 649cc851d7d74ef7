/*
 * Holds one coupon as plain strings: its own details, the store that issues it, two image paths,
 * the store's map position and four send fields. No field is parsed or checked here, so times,
 * price and coordinates stay text, and every field is null until set.
 */
package com.velneria.box.model;

/**
 * 优惠券
 */
public class Coupon {
	/**
	 * The id and the code are separate strings, and nothing here requires them to match.
	 */
	private String id;
	private String code;//券号
	private String title;
	private String type;
	private String price;
	/**
	 * Start and end times are kept as text in whatever format the source supplies, so comparing
	 * them needs parsing by the caller.
	 */
	private String startTime;
	private String endTime;
	private String catchOrSend;//CATCH 或 SEND
	/**
	 * Nothing in this class ties sendName or the later send fields to catchOrSend; each one is set
	 * and read on its own.
	 */
	private String sendName;
	/**
	 * Kept as its own display string alongside startTime and endTime, not derived from them.
	 */
	private String showCatchTime;
	private String couponsExplain;
	/**
	 * Store details live on the coupon itself, so a screen can show the issuer without holding a
	 * Store object.
	 */
	private String storeId;
	private String storeName;
	private String storeLogo;
	private String storePhone;
	private String storeAddress;
	private String path;//大图
	private String pathF;//列表图
	/**
	 * Coordinates are strings; turning them into numbers with Double.parseDouble throws on null or
	 * on text that is not a number.
	 */
	private String addressX;//经度
	private String addressY;//纬度
	/**
	 * Four independent text fields for the message, voice, photo and image sent with the coupon,
	 * and each may be null.
	 */
	private String sendMessage;
	private String sendVoice;
	private String sendPhotoPath;
	private String sendImagePath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getCatchOrSend() {
		return catchOrSend;
	}

	public void setCatchOrSend(String catchOrSend) {
		this.catchOrSend = catchOrSend;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getShowCatchTime() {
		return showCatchTime;
	}

	public void setShowCatchTime(String showCatchTime) {
		this.showCatchTime = showCatchTime;
	}

	public String getCouponsExplain() {
		return couponsExplain;
	}

	public void setCouponsExplain(String couponsExplain) {
		this.couponsExplain = couponsExplain;
	}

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

	public String getStorePhone() {
		return storePhone;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathF() {
		return pathF;
	}

	public void setPathF(String pathF) {
		this.pathF = pathF;
	}

	public String getAddressX() {
		return addressX;
	}

	public void setAddressX(String addressX) {
		this.addressX = addressX;
	}

	public String getAddressY() {
		return addressY;
	}

	public void setAddressY(String addressY) {
		this.addressY = addressY;
	}

	public String getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}

	public String getSendVoice() {
		return sendVoice;
	}

	public void setSendVoice(String sendVoice) {
		this.sendVoice = sendVoice;
	}

	public String getSendPhotoPath() {
		return sendPhotoPath;
	}

	public void setSendPhotoPath(String sendPhotoPath) {
		this.sendPhotoPath = sendPhotoPath;
	}

	public String getSendImagePath() {
		return sendImagePath;
	}

	public void setSendImagePath(String sendImagePath) {
		this.sendImagePath = sendImagePath;
	}

}
