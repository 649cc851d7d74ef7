/*
 * Generic envelope for one server reply: status strings, paging data, and a payload held either as
 * a list or as a single entry of type T. Nothing ties the two payload fields together, so a caller
 * reads whichever one the request fills and the other stays null.
 */
package com.velneria.box.model;

import java.util.List;

/**
 * 接口返回的结果：公共字段，加上列表或单个实体
 */
public class Bean<T> {
	private String level;//A 为成功
	private String sessionTimeout;//Y 为登录超时
	private String msgContent;
	private String memberId;
	private String authId;
	/**
	 * An int, so it starts at 0 rather than null like the string fields around it.
	 */
	private int total;
	private PageBean pageBean;
	private String isFriend;
	/**
	 * The list and the entry share the type parameter T, so one Bean type serves both list replies
	 * and single-item replies.
	 */
	private List<T> list;
	private T entry;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(String sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public PageBean getPageBean() {
		return pageBean;
	}

	public void setPageBean(PageBean pageBean) {
		this.pageBean = pageBean;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public T getEntry() {
		return entry;
	}

	public void setEntry(T entry) {
		this.entry = entry;
	}

}
