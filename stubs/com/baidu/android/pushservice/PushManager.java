/* Stand-in for the Baidu push SDK: records that push was started and with which key;
 * nothing is ever received. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	/** The key push was started with; null until started. */
	public static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
		Log.d("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey);
	}
}
