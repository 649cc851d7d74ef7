/*
 * One city entry for a letter-grouped list: its name, its pinyin and the letter it sorts under,
 * stored as strings without checks.
 */
package com.velneria.box.model;

/**
 * 城市
 */
public class CityModel {
	private String name;
	private String pinYin;
	private String sortLetters;//拼音首字母，A-Z 或 #

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
