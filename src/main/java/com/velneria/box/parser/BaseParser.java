/*
 * Base of the JSON reply parsers. It reads the fields shared by every reply into a new Bean, then
 * hands the same string and bean to the two-argument doParser, which subclasses override to fill a
 * list or an entry. Subclasses test the level stored here, so they build data only when the reply
 * carried "A".
 */
package com.velneria.box.parser;

import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 解析器的基类 
 * 
 */
public class BaseParser<T> {

	public Bean<T> doParser(String jsonString) {
		Bean<T> bean = new Bean<T>();
		// A null reply returns a blank bean, and the subclass step is skipped.
		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("level")) {
					bean.setLevel(jsonObject.optString("level"));
				}
				if (jsonObject.has("sessionTimeout")) {
					bean.setSessionTimeout(jsonObject
							.getString("sessionTimeout"));
				}
				if (jsonObject.has("msgContent")) {
					bean.setMsgContent(jsonObject.getString("msgContent"));
				}
				if (jsonObject.has("memberId")) {
					bean.setMemberId(jsonObject.getString("memberId"));
				}
				if (jsonObject.has("authId")) {
					bean.setAuthId(jsonObject.getString("authId"));
				}
				if (jsonObject.has("total")) {
					bean.setTotal(jsonObject.getInt("total"));
				}
				if (jsonObject.has("pageBean")) {
					JSONObject pageBeanStr = jsonObject.getJSONObject("pageBean");
					PageBean pageBean = new PageBean();
					// Paging numbers are read as strings and converted with Integer.parseInt. A
					// NumberFormatException here is not caught by the JSONException handler.
					if (pageBeanStr.has("pageSize")) {
						pageBean.setPageSize(Integer.parseInt(pageBeanStr
								.getString("pageSize")));
					}
					if (pageBeanStr.has("currentPage")) {
						pageBean.setCurrentPage(Integer.parseInt(pageBeanStr
								.getString("currentPage")));
					}
					if (pageBeanStr.has("sumPageCount")) {
						pageBean.setSumPageCount(Integer.parseInt(pageBeanStr
								.getString("sumPageCount")));
					}
					if (pageBeanStr.has("sumCount")) {
						pageBean.setSumCount(Integer.parseInt(pageBeanStr
								.getString("sumCount")));
					}

					bean.setPageBean(pageBean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs even when the header parse failed, so a subclass gets whatever fields were set
			// before the exception.
			doParser(jsonString, bean);
		}
		return bean;
	}

	public Bean<T> doParser(String jsonString, Bean<T> bean) {
		return bean;
	}

}
