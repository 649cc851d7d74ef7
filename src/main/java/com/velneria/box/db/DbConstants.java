package com.velneria.box.db;

/**
 * Names and schema for the chat message table.
 */
public class DbConstants {

	public static final String DB_NAME = "magicbox.db";
	public static final int DB_VERSION = 1;

	// 聊天
	public static class TABLE {
		public static final String CHAT_TABLE_NAME = "message";
	}

	/**
	 * These values are the column names stored in the database. Changing one, "reciver_name"
	 * included, breaks databases created with the old name.
	 */
	public static final class COLUMN_MESSAGE {
		/** 字段名 */
		public static final String CHAT_ID = "id";
		public static final String CHAT_SENDRNAME = "username";
		public static final String CHAT_IMG = "img";
		public static final String CHAT_CONTENT = "content";
		public static final String CHAT_CONTENT_TYPE = "content_type";
		public static final String CHAT_OBJECT_TYPE = "object_type";
		public static final String CHAT_TIME = "time"; // 发送时间
		
		public static final String CHAT_SEND_ID = "send_id";//发送人id
		public static final String CHAT_IS_READ = "is_read";//0为未读，1为已读
		
		public static final String CHAT_RECEIVER_ID = "receiver_id";//接受者id 
		public static final String CHAT_USER_IDENTIFY_ID = "user_identify_id";//当前登陆用户id
		/**
		 * Joined with "加", for example "7加9". Rows of one conversation share this value.
		 */
		public static final String CHAT_USER_GROUP = "user_group";//当前登陆用户id 加 对方id
		
		public static final String CHAT_RECEIVER_NAME = "reciver_name"; //接受者用户名
		
		public static final String CHAT_AUDIO_TIME = "audio_time";
		
		public static final String CHAT_RECEIVER_USER_IMG = "receiver_user_img";//对方接受者 头像
	}

	
	/* 创建表Sql */
	public static StringBuffer CREATE_MESSAGE_TABLE_SQL = new StringBuffer();
	static {
		// Every column except id is text, so numbers such as is_read and time are stored with text
		// affinity. The unread queries compare is_read against the string "0". The statement is
		// built once, when the class loads.
		CREATE_MESSAGE_TABLE_SQL.append("create table ")
				.append(TABLE.CHAT_TABLE_NAME).append(" ( ")
				.append(COLUMN_MESSAGE.CHAT_ID)
				.append(" Integer primary key autoincrement,")
				.append(COLUMN_MESSAGE.CHAT_SENDRNAME)
				.append(" text , ").append(COLUMN_MESSAGE.CHAT_IMG)
				.append(" text , ").append(COLUMN_MESSAGE.CHAT_CONTENT)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_CONTENT_TYPE)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_OBJECT_TYPE)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_TIME)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_SEND_ID)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_RECEIVER_ID)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_USER_IDENTIFY_ID)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_USER_GROUP)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_IS_READ)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_RECEIVER_NAME)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_AUDIO_TIME)
				.append(" text , ")
				.append(COLUMN_MESSAGE.CHAT_RECEIVER_USER_IMG)
				.append(" text ")
				
				.append(" );");
	}

}
