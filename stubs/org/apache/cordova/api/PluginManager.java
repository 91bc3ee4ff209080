/*
 * Stand-in for Cordova 2.x (org.apache.cordova.api.PluginManager): maps the services named in
 * res/xml/config.xml to plugin classes, creates each plugin once per web view and runs its actions.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class PluginManager {
	private final CordovaWebView app;
	private final CordovaInterface ctx;
	private final Map<String, String> classNames = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public PluginManager(CordovaWebView app, CordovaInterface ctx) {
		this.app = app;
		this.ctx = ctx;
		Activity activity = ctx.getActivity();
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		// When config.xml is absent, id is 0 and getXml throws outside the try. Cordova 2.x
		// instead logs that the configuration is missing and loads no plugins.
		XmlResourceParser xml = activity.getResources().getXml(id);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
					classNames.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/config.xml cannot be read", e);
		} finally {
			xml.close();
		}
	}

	/**
	 * Runs the action of the service's plugin; the answer reaches the page through callbackId.
	 */
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(callbackId, app);
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			return;
		}
		try {
			if (!plugin.execute(action, new CordovaArgs(new JSONArray(rawArgs)), callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
		}
	}

	public synchronized CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		String className = classNames.get(service);
		if (plugin == null && className != null) {
			try {
				plugin = (CordovaPlugin) Class.forName(className).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			plugin.cordova = ctx;
			plugin.webView = app;
			plugins.put(service, plugin);
		}
		return plugin;
	}

	public synchronized void onDestroy() {
		// Only forgets the plugins it has created, so the next call creates them again. Cordova
		// 2.x instead calls each plugin's onDestroy and keeps its entries.
		plugins.clear();
	}
}
