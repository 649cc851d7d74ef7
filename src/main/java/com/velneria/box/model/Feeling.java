/*
 * Bean for one timeline post: its id, time and text, the posting member's id, name and photo, two
 * coordinates, a friend flag and a list of evaluations. Every field, including the coordinates and
 * the friend flag, is a String, so callers must parse these values themselves.
 * getFeelingEvaluations returns the same list that was set, so changes made through it affect this
 * object, and the list is null until it is set.
 */
package com.velneria.box.model;

import java.util.List;

/**
 * 
 * @description<br/>
 *              时光轴的实体类
 */
public class Feeling {
	private String id;
	private String feelingTime;
	private String feelingContent;
	private String memberId;
	private String memberName;
	private String memberPhoto;

	/**
	 * Coordinates are plain strings; the setters do no parsing or range checks.
	 */
	private String feelingX;
	private String feelingY;
	private String isFriend;// 是否是好友的动感

	private List<FeelingEvaluation> feelingEvaluations;

	public String getFeelingX() {
		return feelingX;
	}

	public void setFeelingX(String feelingX) {
		this.feelingX = feelingX;
	}

	public String getFeelingY() {
		return feelingY;
	}

	public void setFeelingY(String feelingY) {
		this.feelingY = feelingY;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFeelingTime() {
		return feelingTime;
	}

	public void setFeelingTime(String feelingTime) {
		this.feelingTime = feelingTime;
	}

	public String getFeelingContent() {
		return feelingContent;
	}

	public void setFeelingContent(String feelingContent) {
		this.feelingContent = feelingContent;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberPhoto() {
		return memberPhoto;
	}

	public void setMemberPhoto(String memberPhoto) {
		this.memberPhoto = memberPhoto;
	}

	public List<FeelingEvaluation> getFeelingEvaluations() {
		return feelingEvaluations;
	}

	public void setFeelingEvaluations(
			List<FeelingEvaluation> feelingEvaluations) {
		this.feelingEvaluations = feelingEvaluations;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

}
