/*
 * Stores the IM contact list in the contact table of the app database, keyed by username, with
 * nick and header columns.
 */
package com.velneria.box.huanxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.box.db.DBHelper;
import com.velneria.box.huanxin.domain.IMUser;

import java.util.List;

/**
 * 环信联系人表
 */
public class IMUserDao {
	private static final String TABLE_NAME = "contact";
	private static final String COLUMN_NAME_ID = "username";
	private static final String COLUMN_NAME_NICK = "nick";
	private static final String COLUMN_NAME_HEADER = "header";

	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + " ("
			+ COLUMN_NAME_ID + " text primary key, "
			+ COLUMN_NAME_NICK + " text, "
			+ COLUMN_NAME_HEADER + " text);";

	private DBHelper dbHelper;

	public IMUserDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 用新的联系人列表替换表中原有的联系人
	 */
	public void saveContactList(List<IMUser> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and all the inserts share one transaction, so a failure partway leaves the
		// old contacts in place rather than a partial list.
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (IMUser user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				// Uses replace rather than insert: if the list names a username twice, the later
				// entry overwrites the earlier one instead of failing on the key.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The database is closed after each save, so every call opens it again.
			db.close();
		}
	}

}
