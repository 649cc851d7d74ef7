/*
 * One trade category: its id, its name, an int count and an image path.
 */
package com.velneria.box.model;

/**
 * 行业分类
 */
public class Trade {
	private String id;
	private String tradeName;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int num;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
