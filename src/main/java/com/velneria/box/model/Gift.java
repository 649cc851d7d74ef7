/*
 * Bean for one gift: its id, name, image path and decoded Bitmap, the friend it belongs to, send
 * time, description, the sender's message and a voice reference. The getters and setters do no
 * checks, and every field starts null.
 */
package com.velneria.box.model;

import android.graphics.Bitmap;

/**
 * 
 * @description<br/>
 *              礼物实体类
 */
public class Gift {

	private String giftId;//礼物的Id
	private String giftName;//礼物的名字
	private String giftPath;//礼物的路径
	/**
	 * Holds a decoded Bitmap in memory alongside giftPath. setGiftPicture stores the given
	 * reference as is, so the caller and this gift share the same bitmap object.
	 */
	private Bitmap giftPicture;//礼物的图片
	/**
	 * Keeps the Friend object itself, not an id, so changes to that instance show up through
	 * getFriend.
	 */
	private Friend friend;//礼物归属的朋友
	private String giveTime;//礼物的赠送时间
	private String giftDescripation;//礼物的描述
	private String sendMessage;//赠送者发送的信息
	private String sendGiftVoice;//赠送的语音

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftPath() {
		return giftPath;
	}

	public void setGiftPath(String giftPath) {
		this.giftPath = giftPath;
	}

	public String getGiveTime() {
		return giveTime;
	}

	public void setGiveTime(String giveTime) {
		this.giveTime = giveTime;
	}

	public Bitmap getGiftPicture() {
		return giftPicture;
	}

	public void setGiftPicture(Bitmap bitmap) {
		this.giftPicture = bitmap;
	}

	public String getGiftDescripation() {
		return giftDescripation;
	}

	public void setGiftDescripation(String giftDescripation) {
		this.giftDescripation = giftDescripation;
	}

	public Friend getFriend() {
		return friend;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	public String getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}

	public String getSendGiftVoice() {
		return sendGiftVoice;
	}

	public void setSendGiftVoice(String sendGiftVoice) {
		this.sendGiftVoice = sendGiftVoice;
	}

}
