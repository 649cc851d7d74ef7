/*
 * Holds a user's profile as strings: name, icon path, sex, birthday, an account flag and a chat
 * photo path.
 */
package com.velneria.box.model;

/**
 * 登录用户
 */
public class User {
	private String userName;
	private String userIcon;//头像路径
	private String sex;//f 为女
	private String birthday;
	private String isAddAccount;//Y 为已绑定帐号
	private String hxPhoto;//环信头像

	/**
	 * The empty constructor leaves every field null, to be filled through the setters.
	 */
	public User() {
	}

	/**
	 * Sets all six fields in one call; the arguments go by position and are all strings, so two
	 * swapped arguments still compile.
	 */
	public User(String userName, String userIcon, String sex, String birthday,
			String isAddAccount, String hxPhoto) {
		this.userName = userName;
		this.userIcon = userIcon;
		this.sex = sex;
		this.birthday = birthday;
		this.isAddAccount = isAddAccount;
		this.hxPhoto = hxPhoto;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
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

	public String getIsAddAccount() {
		return isAddAccount;
	}

	public void setIsAddAccount(String isAddAccount) {
		this.isAddAccount = isAddAccount;
	}

	public void setHxPhoto(String hxPhoto) {
		this.hxPhoto = hxPhoto;
	}

}
