/*
 * One nested reply: its text, plus the names and member ids of the person replying and the person
 * replied to.
 */
package com.velneria.box.model;

/**
 * 回复的回复
 */
public class ReplyChild {
	/**
	 * The only text field; the other four identify the two people involved.
	 */
	private String replyContent;
	private String name;//回复人
	private String memberId;//回复人id
	private String toName;//被回复人
	private String toMemberId;//被回复人id

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setToMemberId(String toMemberId) {
		this.toMemberId = toMemberId;
	}

}
