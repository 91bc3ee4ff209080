/*
 * Static helpers for JSON output and for device and app facts. Every helper except toJson reaches
 * the system through MyApplication.getInstance, so each needs the application's onCreate to have
 * run.
 */
package com.tallezo.jk.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.tallezo.jk.data.MyApplication;
import com.tallezo.push.Utils;

public class CommonUtil {
	public static String toJson(Object obj) {
		return new Gson().toJson(obj);
	}

	/**
	 * 设备IMEI
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 应用版本名
	 */
	public static String getVersionName() {
		MyApplication app = MyApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An unknown package yields an empty name rather than an exception.
			return "";
		}
	}

	/**
	 * 渠道号（AndroidManifest.xml 中的 UMENG_CHANNEL）
	 */
	public static String getChannel() {
		// Null when the manifest lacks this meta-data key.
		return Utils.getMetaValue(MyApplication.getInstance(), "UMENG_CHANNEL");
	}
}
