/*
 * Stand-in for Cordova 2.x (org.apache.cordova.api.PluginResult): a status, a message encoded as
 * JSON text, and whether the page's callback stays registered.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
	public enum Status {
		/**
		 * Cordova has more statuses; from INVALID_ACTION on, ordinals differ.
		 */
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, int message) {
		this.status = status;
		this.message = String.valueOf(message);
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public int getStatus() {
		return status.ordinal();
	}

	public String getMessage() {
		return message;
	}
}
