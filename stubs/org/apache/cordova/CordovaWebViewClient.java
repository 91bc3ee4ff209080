/*
 * Stand-in for Cordova 2.x (org.apache.cordova.CordovaWebViewClient): the web view's client; a load
 * error is handed to the CordovaActivity that shows the view.
 */
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {
	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (cordova instanceof CordovaActivity) {
			((CordovaActivity) cordova).onReceivedError(errorCode, description, failingUrl);
		}
	}
}
