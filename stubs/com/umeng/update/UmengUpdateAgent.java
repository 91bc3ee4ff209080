/* Stand-in for the Umeng update SDK: knows of no newer version; answers on the main thread
 * with 1 (newest) on wifi, 2 (not on wifi) or 3 (time-out, no network). */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	static boolean deltaUpdate;
	static UmengUpdateListener updateListener;

	public static void setDeltaUpdate(boolean deltaUpdate) {
		UmengUpdateAgent.deltaUpdate = deltaUpdate;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		final int status;
		if (info == null || !info.isConnected()) {
			status = 3;
		} else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
			status = 2;
		} else {
			status = 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(status, null);
				}
			}
		});
	}
}
