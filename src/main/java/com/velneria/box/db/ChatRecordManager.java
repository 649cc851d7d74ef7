package com.velneria.box.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velneria.box.model.ChatMessage;

import java.util.ArrayList;

/**
 * Stores chat messages for one logged-in user. Every row is tagged with that user's id and with a
 * conversation key of userId + "加" + the other party's id. All queries here find a conversation by
 * that key.
 */
public class ChatRecordManager {
	
	DBHelper dbHelper;
	private Context context;
	
	//当前登陆用户id
	private String userId;
	
	public ChatRecordManager(Context context,String userId){
		this.userId = userId;
		this.context = context;
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Fourteen placeholders, one per listed column. The bindArgs arrays below must keep exactly
	 * this order.
	 */
	String insert = "insert into "+ DbConstants.TABLE.CHAT_TABLE_NAME +"("
			+ DbConstants.COLUMN_MESSAGE.CHAT_SENDRNAME +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_IMG +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_CONTENT +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_CONTENT_TYPE +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_OBJECT_TYPE +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_TIME +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_SEND_ID +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_ID +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_USER_IDENTIFY_ID +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_USER_GROUP +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_IS_READ +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_NAME +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_AUDIO_TIME +","
			+ DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_USER_IMG +""
			+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Inserts one message. Any failure, including a null send_id, is printed and swallowed, so the
	 * caller cannot tell whether the row was written.
	 */
	public void insert(ChatMessage co){
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String otherId = "";
			// The other party is the sender, unless the current user sent the message; then it is
			// the receiver. For example, userId "7", send_id "7" and receiver_id "9" give the key
			// "7加9". A reply from "9" to "7" gives the same key.
			if(!co.send_id.equals(userId)) {
				otherId = co.send_id;
			} else {
				otherId = co.receiver_id;
			}
			final Object[] bindArgs = new Object[]{
					co.sendName,
					co.headImg,
					co.message,
					co.content_type,
					co.object_type,
					co.time,
					co.send_id,
					co.receiver_id,
					userId,
					userId+"加"+otherId,
					co.is_read,
					co.receiverName,
					co.audioTime,
					co.receiverUserImg
					};
			
			String conversationKey = userId+"加"+otherId;
			Log.d("magicBox","insert:"+conversationKey);
			db.execSQL(insert, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * Runs one statement per message without a transaction. If one fails, the rest are skipped,
	 * while the earlier rows stay written. An empty list writes nothing.
	 */
	public void insertArr(ArrayList<ChatMessage> cos){
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (int i = 0; i < cos.size(); i++) {
				ChatMessage co = cos.get(i);
				String otherId = "";
				if(!co.send_id.equals(userId)) {
					otherId = co.send_id;
				} else {
					otherId = co.receiver_id;
				}
				final Object[] bindArgs = new Object[]{
						co.sendName,
						co.headImg,
						co.message,
						co.content_type,
						co.object_type,
						co.time,
						co.send_id,
						co.receiver_id,
						userId,
						userId+"加"+otherId,
						co.is_read,
						co.receiverName,
						co.audioTime,
						co.receiverUserImg
					};
					String conversationKey = userId + "加"+ otherId;
					Log.d("magicBox","insertArr:"+conversationKey);
					db.execSQL(insert, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * Deletes every row in the table for all users, not only the current one.
	 */
	public void clearTable(){
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(DbConstants.TABLE.CHAT_TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * currpage starts at 1. Rows come newest first, and the offset is (currpage - 1) * pagesize.
	 * With pagesize 20 and currpage 3, 40 rows are skipped and up to 20 are returned. Returns an
	 * empty list on any error.
	 */
	public ArrayList<ChatMessage> chatRecordQuery(int pagesize, int currpage,
			String otherUserId) {
		String selectall = "select * from "
				+ DbConstants.TABLE.CHAT_TABLE_NAME
				+ " where 1=1 " + " and "
				+ DbConstants.COLUMN_MESSAGE.CHAT_USER_IDENTIFY_ID + "=?" + " and "
				+ " "
				+ DbConstants.COLUMN_MESSAGE.CHAT_USER_GROUP + "=? "
				+ " "
				+ "order by "+DbConstants.COLUMN_MESSAGE.CHAT_TIME+" desc limit ?,?";
		SQLiteDatabase db = null;
		ArrayList<ChatMessage> cos = new ArrayList<ChatMessage>();
		try {
			db = dbHelper.getWritableDatabase();
			// Must be built the same way as the key in insert, or no rows match.
			String conversationKey = userId+"加"+otherUserId;
			Log.d("magicBox","chatRecordQuery:"+conversationKey);
			Cursor cursor = db
					.rawQuery(
							selectall,
							new String[] {
									userId,
									conversationKey,
									String.valueOf((currpage - 1) * pagesize),
									String.valueOf(pagesize)
							});
			while (cursor.moveToNext()) {
				ChatMessage co = new ChatMessage();
				co.id = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_ID));
				co.sendName = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_SENDRNAME));
				co.headImg = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_IMG));
				co.message = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_CONTENT));
				co.content_type = cursor.getInt(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_CONTENT_TYPE));
				co.object_type = cursor.getInt(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_OBJECT_TYPE));
				co.time = cursor.getLong(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_TIME));
				co.send_id = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_SEND_ID));
				co.receiver_id = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_ID));
				co.is_read = cursor.getInt(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_IS_READ));
				Log.d("magicBox","chatRecordQuery_co.is_read:"+co.is_read);
				co.receiverName = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_NAME));
				co.audioTime = cursor.getLong(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_AUDIO_TIME));
				co.receiverUserImg = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_USER_IMG));
				cos.add(co);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return cos;
	}
	
	/**
	 * Returns one row per conversation of the current user, each with its unread count filled in.
	 * Returns an empty list on any error.
	 */
	public ArrayList<ChatMessage> messageListQuery(){
		String selectall = "select * from "
				+ DbConstants.TABLE.CHAT_TABLE_NAME
				+ " where 1=1 " + " and "
				+ DbConstants.COLUMN_MESSAGE.CHAT_USER_IDENTIFY_ID + "=?"
				+ " group by "+DbConstants.COLUMN_MESSAGE.CHAT_USER_GROUP+" "
				+ "order by "+DbConstants.COLUMN_MESSAGE.CHAT_TIME+"  desc";
		SQLiteDatabase db = null;
		ArrayList<ChatMessage> cos = new ArrayList<ChatMessage>();
		try {
			db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							selectall,
							new String[] {
									userId,
							});
			while (cursor.moveToNext()) {
				ChatMessage co = new ChatMessage();
				co.id = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_ID));
				co.sendName = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_SENDRNAME));
				co.headImg = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_IMG));
				co.message = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_CONTENT));
				co.content_type = cursor.getInt(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_CONTENT_TYPE));
				co.object_type = cursor.getInt(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_OBJECT_TYPE));
				co.time = cursor.getLong(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_TIME));
				co.send_id = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_SEND_ID));
				co.receiver_id = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_ID));
				co.is_read = cursor.getInt(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_IS_READ));
				co.receiverName = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_NAME));
				co.group = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_USER_GROUP));
				co.audioTime = cursor.getLong(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_AUDIO_TIME));
				co.receiverUserImg = cursor.getString(cursor.getColumnIndex(DbConstants.COLUMN_MESSAGE.CHAT_RECEIVER_USER_IMG));
				// Each count runs its own query, which opens and closes the database again.
				co.unReadNum = totalUnRead(co.group);
				cos.add(co);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return cos;
	}
	
	/**
	 * Counts the rows in one conversation that are still marked "0" (unread). Returns 0 if the
	 * query fails.
	 */
	public long totalUnRead(String group){
		SQLiteDatabase db = null;
		long count = 0;
		String totalSql = "select count(*) from "+DbConstants.TABLE.CHAT_TABLE_NAME+" where 1=1 "
			+ "and "
			+ DbConstants.COLUMN_MESSAGE.CHAT_USER_GROUP + " =? and "
			+ DbConstants.COLUMN_MESSAGE.CHAT_IS_READ + " =? ";
		try {
			db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							totalSql,
							new String[] {
									group,"0"
							});
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		Log.d("magicBox","ccount:"+count);
		return count;
	}
	
	/**
	 * Counts unread rows across all conversations of memberId, which need not be the current user.
	 * Returns 0 if the query fails.
	 */
	public long allUnRead(String memberId){
		SQLiteDatabase db = null;
		long count = 0;
		String totalSql = "select count(*) from "+DbConstants.TABLE.CHAT_TABLE_NAME+" where 1=1 "
			+ "and "
			+ DbConstants.COLUMN_MESSAGE.CHAT_IS_READ + " =? and "
			+ DbConstants.COLUMN_MESSAGE.CHAT_USER_IDENTIFY_ID + " =?";
		try {
			db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							totalSql,
							new String[] {
									"0",memberId
							});
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		Log.d("magicBox","ccount:"+count);
		return count;
	}
	
	/**
	 * Sets is_read on every message in the conversation, not on a single message. The key is
	 * derived the same way as in insert.
	 */
	public void updateIsRead(String sendId,String receiverId,int isread) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String otherId = "";
			if(!sendId.equals(userId)) {
				otherId = sendId;
			} else {
				otherId = receiverId;
			}
			String conversationKey = userId+"加"+otherId;
			Log.d("magicBox","insert:"+conversationKey);
			ContentValues cv = new ContentValues();
			cv.put(DbConstants.COLUMN_MESSAGE.CHAT_IS_READ,isread);
			int  update = db.update(DbConstants.TABLE.CHAT_TABLE_NAME, cv, DbConstants.COLUMN_MESSAGE.CHAT_USER_GROUP+"=?", new String[]{conversationKey});
			Log.d("magicBox","update:"+update);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}

}
