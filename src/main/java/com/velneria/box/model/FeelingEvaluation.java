/*
 * One reply to a post, holding its id, its text, the author's id and name, and a nested list of
 * replies made to it.
 */
package com.velneria.box.model;

import java.util.List;

/**
 * 心情的回复
 */
public class FeelingEvaluation {
	private String id;
	private String content;
	private String memberId;
	private String name;
	private List<ReplyChild> replyChilds;//回复的回复

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ReplyChild> getReplyChilds() {
		return replyChilds;
	}

	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show up here too.
	 */
	public void setReplyChilds(List<ReplyChild> replyChilds) {
		this.replyChilds = replyChilds;
	}

}
