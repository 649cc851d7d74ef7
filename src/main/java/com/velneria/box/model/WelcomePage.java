/*
 * Holds one path string, set through its setter; it starts null.
 */
package com.velneria.box.model;

/**
 * 欢迎页
 */
public class WelcomePage {
	private String path;

	public void setPath(String path) {
		this.path = path;
	}

}
