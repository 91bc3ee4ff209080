/*
 * Shared handling for com.tencent.tauth authorisation callbacks. An error shows a short toast with
 * the SDK's message and a cancel shows a short cancel toast. Completion does nothing unless a
 * subclass overrides onComplete.
 */
package com.tallezo.oauth;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ授权回调的公共处理
 */
public class BaseUIListener implements IUiListener {
	private Context mContext;

	public BaseUIListener(Context context) {
		mContext = context;
	}

	@Override
	public void onComplete(Object response) {
	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(mContext, "授权失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mContext, "已取消授权", Toast.LENGTH_SHORT).show();
	}
}
