/*
 * Static helpers that create one folder or a whole chain of folders, and take the last segment of
 * a path.
 */
package com.velneria.box.util;

import java.io.File;

public class FileUtils {

	/**
	 * 创建一级目录
	 */
	public static void createDirectory(String path) {
		new File(path).mkdir();
	}

	/**
	 * 创建整条目录路径
	 */
	public static void createPath(String path) {
		new File(path).mkdirs();
	}

	/**
	 * 路径中最后一个"/"之后的文件名，路径为空时返回null
	 */
	public static String getFileName(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		// With no slash, lastIndexOf gives -1 and the whole path comes back. "a/b/" gives an empty
		// string.
		return path.substring(path.lastIndexOf('/') + 1);
	}

}
