/*
 * Holds a friend's profile as strings: id, name, sex, birthday, mobile, photo path, province,
 * city, account and a map position.
 */
package com.velneria.box.model;

/**
 * 好友
 */
public class Friend {
	private String id;
	private String name;
	/**
	 * A free string; this class enforces no fixed set of values.
	 */
	private String sex;
	/**
	 * The birthday is text, so any age or date calculation needs parsing by the caller.
	 */
	private String birthday;
	private String mobile;
	private String photoPath;
	private String province;
	private String city;
	private String account;
	private String fateAddressX;//经度
	private String fateAddressY;//纬度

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * The position comes back as text, and Double.parseDouble throws on null or on text that is
	 * not a number, so callers must check it before using it as a coordinate.
	 */
	public String getFateAddressX() {
		return fateAddressX;
	}

	public void setFateAddressX(String fateAddressX) {
		this.fateAddressX = fateAddressX;
	}

	public String getFateAddressY() {
		return fateAddressY;
	}

	public void setFateAddressY(String fateAddressY) {
		this.fateAddressY = fateAddressY;
	}

}
