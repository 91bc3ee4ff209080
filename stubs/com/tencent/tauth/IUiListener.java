/* Stand-in for the Tencent QQ SDK: receives the result of a sign-in. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
