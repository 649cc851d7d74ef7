/*
 * Opens the local database named by DbConstants. Only when the file is first created, it runs the
 * statements that create the message table and the IM contact table.
 */
package com.velneria.box.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velneria.box.huanxin.db.IMUserDao;

/**
 * 本地数据库 magicbox.db：聊天记录表和环信联系人表
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbConstants.CREATE_MESSAGE_TABLE_SQL.toString());
		db.execSQL(IMUserDao.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
