/*
 * Opens the question bank at a fixed absolute path as schema version 1. Since onCreate and
 * onUpgrade do nothing, the file must already hold its tables when it is opened.
 */
package com.tallezo.jk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 题库数据库，由 MainActivity.initDB 从 assets 复制而来
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_PATH = "/data/data/com.tallezo.jk/databases/question.db";

	public DBHelper(Context context) {
		super(context, DB_PATH, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表随题库文件一起提供
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
