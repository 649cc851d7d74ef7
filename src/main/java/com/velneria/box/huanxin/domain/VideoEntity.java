/*
 * Plain holder for a video's duration, size, ID, title and file path.
 */
package com.velneria.box.huanxin.domain;

public class VideoEntity {
	// 编号，名字和文件路径
	public int duration;
	public int size;
	public int ID;
	public String title;
	public String filePath;

}
