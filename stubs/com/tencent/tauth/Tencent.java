/* Stand-in for the Tencent QQ SDK: sign-in completes at once with a generated open id
 * and access token. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {
	private final String appId;
	private String openId;
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Unlike the QQ SDK, no sign-in screen opens here: the scope and channel arguments are
	 * ignored.
	 */
	public int loginWithOEM(Activity activity, String scope, IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		openId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
		accessToken = UUID.randomUUID().toString().replace("-", "");
		try {
			JSONObject response = new JSONObject();
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", 7776000);
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppId() {
		return appId;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}
}
