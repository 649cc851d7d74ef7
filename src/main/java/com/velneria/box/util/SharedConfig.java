/*
 * Holds the app's storage paths and its intent, message and broadcast keys, caches the trade list
 * JSON in private preferences, and writes bitmaps or streams to files. The instance methods need a
 * Context for the preferences. The file helpers are static and report failure by returning null
 * instead of throwing. readTradeList parses the stored JSON again on every call, so each call
 * returns a new TradeObj.
 */
package com.velneria.box.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.velneria.box.model.Bean;
import com.velneria.box.model.Trade;
import com.velneria.box.model.TradeObj;
import com.velneria.box.parser.TradeParentParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The app's folders, intent and message keys, broadcast actions, and the cached trade list.
 */
public class SharedConfig {

	/**
	 * Computed once when the class loads. PATH_IMAGE and PATH_FEELING_IMAGE have no trailing
	 * slash, so names need new File(dir, name) or their own separator.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/velneriabox/";
	public static final String PATH_IMAGE = PATH + "image";
	public static final String PATH_AUDIO = PATH + "audio/";
	public static final String PATH_SHARE = PATH + "share/";
	/**
	 * Bare file names, to be joined with a folder.
	 */
	public static final String PATH_SHARE_FILENAME = "share.png";
	public static final String PATH_HEAD_IMG = "head.jpg";
	public static final String PATH_CAMERA_CACHE = PATH + "camera/";
	public static final String PATH_FEELING_IMAGE = PATH + "feeling";

	public static final String FRIEND_NAME = "friendName";
	public static final String FRIEND_HEAD_IMG = "friendHeadImg";
	public static final String OBJECT_TYPE = "objectType";
	public static final String IM_NICK = "nick";
	public static final String IM_HEADIMGPAHT = "headImgPath";
	public static final String IM_MESSAGEFROM = "messageFrom";
	public static final String IM_TO_NICK = "toNick";
	public static final String IM_TO_HEADIMGPAHT = "toHeadImgPath";
	public static final String BROADCAST_START_HOME_IDENDIFY = "startHomeIdentify";
	public static final String MESSAGE_CURRENT_PAGE_USER_ID = "messageCurrentPageUserId";

	public static final String BROADCAST_RECEVIER_MESSAGE = "com.velneria.box.RECEIVER_MESSAGE";
	public static final String BROADCAST_RECEVIER_MESSAGE_DETAIL = "com.velneria.box.RECEIVER_MESSAGE_DETAIL";
	public static final String BROADCAST_RECEVIER_NOTIFICATION_MESSAGE_DETAIL = "com.velneria.box.RECEIVER_NOTIFICATION_MESSAGE_DETAIL";
	public static final String BROADCAST_RECEVIER_MESSAGE_KEY = "message";
	public static final String TOTAL_UN_READ_MESSAGE = "com.velneria.box.TOTAL_UN_READ_MESSAGE";

	private SharedPreferences preferences;

	public SharedConfig(Context context) {
		// Every instance uses the "magicBox" file, so a value saved through one instance is read
		// through any other.
		preferences = context.getSharedPreferences("magicBox", Context.MODE_PRIVATE);
	}

	/** Keeps the trade list answer (API.FINDHTMLTRADELIST) for the home grid and the sale filter. */
	public void saveTradeList(String tradeListJson) {
		// commit writes synchronously, so a readTradeList right after it sees the new value.
		preferences.edit().putString("tradeList", tradeListJson).commit();
	}

	/** The cached trade list, or null before the first answer arrived. */
	public TradeObj readTradeList() {
		String json = preferences.getString("tradeList", null);
		if (json == null) {
			return null;
		}
		// Only the parsed list is kept, and the Bean's other fields are dropped.
		Bean<Trade> bean = new TradeParentParser().doParser(json);
		TradeObj tradeObj = new TradeObj();
		tradeObj.setTrades(bean.getList());
		return tradeObj;
	}

	/** The external storage folder, or null without a mounted card. */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Writes the bitmap to dir/name (PNG for a .png name, else JPEG) and returns its path, or null. */
	public static String saveFile(Bitmap bitmap, String dir, String name) {
		File file = new File(dir, name);
		// Creates any missing parent folders first, and does nothing when they already exist.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			// Quality 90 matters only for JPEG, because PNG is lossless. The check is
			// case-sensitive, so "a.PNG" is saved as JPEG.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String saveBmpToFile(Bitmap bitmap, String dir, String name) {
		return saveFile(bitmap, dir, name);
	}

	public static void saveBmp(Bitmap bitmap, String dir, String name) {
		saveFile(bitmap, dir, name);
	}

	/** Downloads url to dir/name and returns its path, or null when the download failed. */
	public static String downLoadFile(String url, String dir, String name) {
		try {
			// openStream uses the URL's protocol. After a full copy, saveFile closes the stream.
			return saveFile(new URL(url).openStream(), dir, name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the stream to dir/name, closes it and returns the file's path, or null when that failed.
	 * The stream goes to a part file that takes the name only once it is whole.
	 */
	public static String saveFile(InputStream in, String dir, String name) {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try {
			File part = new File(dir, name + ".part");
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			// The loop ends when read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			part.renameTo(file);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
