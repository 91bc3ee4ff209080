/*
 * Stand-in for Cordova 2.x (org.apache.cordova.CordovaActivity): an activity showing one
 * CordovaWebView (appView) whose plugins use this activity as their CordovaInterface.
 * setIntegerProperty keeps its values in the intent, as Cordova 2.x does.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class CordovaActivity extends Activity implements CordovaInterface {
	public CordovaWebView appView;
	protected CordovaPlugin activityResultCallback;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	public void init() {
		CordovaWebView webView = new CordovaWebView(this);
		init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		appView = webView;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		appView.setBackgroundColor(getIntent().getIntExtra("backgroundColor", Color.BLACK));
		setContentView(appView);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void clearHistory() {
		appView.clearHistory();
	}

	/**
	 * Called by the web view client when a page fails to load.
	 */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appView != null) {
			appView.pluginManager.onDestroy();
		}
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Ignores every message and returns null, whereas the Cordova 2.x activity acts on some
		// ids, such as finishing itself on "exit".
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
