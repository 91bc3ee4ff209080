/*
 * Stand-in for Cordova 2.x (org.apache.cordova.CordovaWebView): a WebView whose pages reach the
 * plugins of res/xml/config.xml. www/cordova.js calls the interface "_cordovaNative" added here;
 * answers go back to the page as cordova.callbackFromNative(id, status, message, keepCallback).
 * The activity the view lives in is its CordovaInterface.
 */
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;
import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;

public class CordovaWebView extends WebView {
	public PluginManager pluginManager;
	private CordovaInterface cordova;

	public CordovaWebView(Context context) {
		super(context);
		setup();
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		cordova = (CordovaInterface) getContext();
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new CordovaWebViewClient(cordova, this));
		setWebChromeClient(new CordovaChromeClient(cordova, this));
		pluginManager = new PluginManager(this, cordova);
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void exec(String service, String action, String callbackId, String arguments) {
				pluginManager.exec(service, action, callbackId, arguments);
			}
		}, "_cordovaNative");
	}

	@Override
	public void loadUrl(String url) {
		loadUrlIntoView(url);
	}

	/**
	 * Loads the URL on the UI thread, whichever thread asks.
	 */
	public void loadUrlIntoView(final String url) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CordovaWebView.super.loadUrl(url);
			}
		});
	}

	public void sendPluginResult(PluginResult result, String callbackId) {
		final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
				+ result.getStatus() + "," + result.getMessage() + "," + result.getKeepCallback() + ");";
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}

	/**
	 * Goes back one page; false when there is none.
	 */
	public boolean backHistory() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}
}
