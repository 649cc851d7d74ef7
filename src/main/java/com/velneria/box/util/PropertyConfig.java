package com.velneria.box.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores every value in the private preference file "magicBox" through one shared editor.
 */
public class PropertyConfig {
	
	private Context context;
	private SharedPreferences share = null;
	private SharedPreferences.Editor editor;
	
	
	public PropertyConfig(Context context) {
		this.context = context;
		share = this.context.getSharedPreferences("magicBox", Context.MODE_PRIVATE);
		editor = share.edit();
	}
	
	/**
	 * 保存Int数据
	 * @param key
	 * @param value
	 */
	public void save(String key, int value) {
		editor.putInt(key, value);
		// commit() writes synchronously, so each save blocks the caller until the write finishes.
		editor.commit();
	}
	
	/**
	 * 保存Float数据
	 * @param key
	 * @param value
	 */
	public void save(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}
	
	/**
	 * 保存String数据
	 * @param key
	 * @param value
	 */
	public void save(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 获取Float值
	 * @param key
	 * @return
	 */
	public float getFloat(String key) {
		// A missing key reads as 0, 0.0f or "", the same as a stored default value.
		return share.getFloat(key, 0.0f);
	}
	
	/**
	 * 获取Int值
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		return share.getInt(key, 0);
	}
	
	/**
	 * 获取String值
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return share.getString(key, "");
	}
	
	
}
