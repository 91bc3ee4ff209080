/* Stand-in for the Baidu statistics SDK: only logs the page sessions. */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	public static void onResume(Context context) {
		Log.d("StatService", context.getClass().getName() + " start");
	}

	public static void onPause(Context context) {
		Log.d("StatService", context.getClass().getName() + " end");
	}
}
