/*
 * Keeps a single launch flag in the private preference file named by FILE_NAME. isStarted reads
 * the IS_STARTED key and returns false when nothing has been saved, and setStarted writes true
 * synchronously with commit.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录启动信息
 *
 */
public class AppInfo {
	public static String FILE_NAME = "appinfo";
	public static String IS_STARTED = "started";
	/**
	 * 是否已启动
	 */
	public static boolean isStarted(Context context){
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return shared.getBoolean(IS_STARTED, false);
	}
	/**
	 * 设置以启动
	 */
	public static void setStarted(Context context){
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		shared.edit().putBoolean(IS_STARTED, true).commit();
	}
}
