/* Stand-in for the Tencent QQ SDK: keeps no session between instances. */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final String appId;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
		// nothing to clear
	}
}
