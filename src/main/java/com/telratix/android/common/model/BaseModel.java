/*
 * Serializable base for models that build a value of type T from a JSONObject.
 */
package com.telratix.android.common.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model基类，实现JSON-->BaseModel的解析<br>
 * 
 * 使用JSONObject解析<br>
 */
public abstract class BaseModel<T> implements Serializable {

	public abstract T parse(JSONObject jsonObject);
}
