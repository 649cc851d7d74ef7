/*
 * Holds one review of a merchant as strings: the reviewer's name and photo, a picture, the text, a
 * friend flag, a time and a score.
 */
package com.velneria.box.model;

/**
 * 商家评价
 */
public class Evaluation {
	private String id;
	private String name;
	private String photoPath;
	private String evalPicture;
	private String content;
	private String isFriend;
	/**
	 * The time is plain text, so ordering reviews by it needs parsing first.
	 */
	private String time;
	private String evlLevel;//评分

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getEvalPicture() {
		return evalPicture;
	}

	public void setEvalPicture(String evalPicture) {
		this.evalPicture = evalPicture;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The score stays a string, so drawing a rating from it needs parsing, which fails on null or
	 * on text that is not a number.
	 */
	public String getEvlLevel() {
		return evlLevel;
	}

	public void setEvlLevel(String evlLevel) {
		this.evlLevel = evlLevel;
	}

}
