/*
 * Stand-in for Cordova 2.x (org.apache.cordova.api.CordovaPlugin): the base of the plugins that a
 * page calls through cordova.exec. PluginManager sets cordova and webView when it creates one.
 */
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	/**
	 * Runs an action; returns false for an action the plugin does not know.
	 */
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/**
	 * Called with the result of an activity that the plugin started for a result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
