/* Part of the EaseMob stand-in: the signed-in user's messages on the device, in one SQLite database per user in the app's storage, as the SDK keeps them. */
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class EMStore extends SQLiteOpenHelper {

	EMStore(Context context, String user) {
		super(context, "easemob_" + user + ".db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table message (msgid text primary key, peer text, time integer, unread integer, json text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds the message, or stores its new state. */
	void save(String peer, EMMessage message, boolean unread) {
		ContentValues values = new ContentValues();
		values.put("msgid", message.msgId);
		values.put("peer", peer);
		values.put("time", message.msgTime);
		values.put("unread", unread ? 1 : 0);
		try {
			values.put("json", message.toJson().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		getWritableDatabase().replace("message", null, values);
	}

	List<String> peers() {
		List<String> peers = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery("select distinct peer from message", null);
		while (cursor.moveToNext()) {
			peers.add(cursor.getString(0));
		}
		cursor.close();
		return peers;
	}

	/** The newest count messages with peer older than the time, oldest first. */
	List<EMMessage> load(String peer, long before, int count) {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		Cursor cursor = getReadableDatabase().rawQuery("select json from message where peer = ? and time < ? order by time desc limit ?",
				new String[] { peer, String.valueOf(before), String.valueOf(count) });
		try {
			while (cursor.moveToNext()) {
				messages.add(0, EMMessage.fromJson(new JSONObject(cursor.getString(0))));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return messages;
	}

	int unread(String peer) {
		Cursor cursor = getReadableDatabase().rawQuery("select count(*) from message where peer = ? and unread = 1", new String[] { peer });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	void markRead(String peer) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		getWritableDatabase().update("message", values, "peer = ?", new String[] { peer });
	}

	void delete(String peer) {
		getWritableDatabase().delete("message", "peer = ?", new String[] { peer });
	}
}
