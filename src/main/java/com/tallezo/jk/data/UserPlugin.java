/*
 * Cordova plugin for the signed-in user. login stores the calling activity in
 * MyApplication.loginActivity, opens OauthActivity and answers success at once, not when sign-in
 * ends. getUser answers with the first customer row as JSON, or the JSON null. registration sends
 * that row with a blocking GET, so it must run off the main thread.
 */
package com.tallezo.jk.data;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallezo.jk.util.CommonUtil;
import com.tallezo.jk.util.HttpRequestUtil;
import com.tallezo.oauth.OauthActivity;

import java.net.URLEncoder;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

/**
 * 登录用户
 */
public class UserPlugin extends CordovaPlugin {
	private DBHelper dbHelper = new DBHelper(MyApplication.getInstance());

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("login")) {
			// QQ登录
			MyApplication.loginActivity = cordova.getActivity();
			Intent intent = new Intent(cordova.getActivity(), OauthActivity.class);
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
		} else if (action.equals("getUser")) {
			// 用户中心页面 getLoginUser() 读取当前用户
			callbackContext.success(CommonUtil.toJson(getUser()));
		} else {
			// False makes Cordova report an invalid action to the page.
			return false;
		}
		return true;
	}

	/**
	 * 当前登录用户，未登录返回null
	 */
	public User getUser() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select username, openid, accessToken, appId from customer limit 1", null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new User(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		} finally {
			cursor.close();
			// Each call opens and closes the database, including when the table has no rows.
			db.close();
		}
	}

	/**
	 * 向服务器注册当前用户，与 OauthActivity.addUser 的注册方式相同
	 */
	public void registration() throws Exception {
		User user = getUser();
		if (user == null) {
			return;
		}
		// An openid ending in @qq.com loses that suffix, so the username sent is the encoded name,
		// an underscore and the rest, while email gets the openid unchanged.
		String openId = user.getOpenid().replace("@qq.com", "");
		HttpRequestUtil.reqGet("http://app.service.example/user/register?username="
				+ URLEncoder.encode(user.getUsername(), "utf-8") + "_" + openId
				+ "&email=" + user.getOpenid(), "utf-8");
	}
}
