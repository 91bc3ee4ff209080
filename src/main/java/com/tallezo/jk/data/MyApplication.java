/*
 * Stores itself in a static during onCreate, so getInstance returns null before that. Also keeps
 * static slots for the main screen, the user-center view, the last web screen and the activity
 * that began login.
 */
package com.tallezo.jk.data;

import android.app.Activity;

import com.MainActivity;
import com.tallezo.push.DemoApplication;
import com.view.CordovaViewActivity;

import org.apache.cordova.CordovaWebView;

/**
 * 应用入口，保存全局对象
 */
public class MyApplication extends DemoApplication {
	private static MyApplication instance;
	public static MainActivity mainActivity;
	/** 用户中心 */
	public static CordovaWebView webView;
	public static CordovaViewActivity lastCordovaViewActivity;
	public static Activity loginActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}
}
