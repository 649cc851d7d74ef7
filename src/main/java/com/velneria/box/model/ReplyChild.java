package com.velneria.box.model;

/**
 * 回复的回复
 */
public class ReplyChild {
	private String replyContent;
	private String name;//回复人
	private String memberId;//回复人id
	private String name2;//被回复人
	private String replyId;//被回复人id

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

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

}
