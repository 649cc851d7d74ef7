package com.velneria.box.huanxin;

/**
 * Shared string keys; changing a value changes what other code matches.
 */
public class Constant {
	// 新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";

	/**
	 * extra name for the new message attribute of whether it's a voice call
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
