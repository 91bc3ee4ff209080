/*
 * Page side of the Cordova 2.x stand-in: cordova.exec hands a call to the native bridge
 * "_cordovaNative" that org.apache.cordova.CordovaWebView adds; answers come back through
 * cordova.callbackFromNative (status 1 is OK, 0 no result yet, above 1 an error).
 */
var cordova = {
	callbackId: 0,
	callbacks: {},
	exec: function (success, fail, service, action, args) {
		var id = service + cordova.callbackId++;
		cordova.callbacks[id] = {success: success, fail: fail};
		_cordovaNative.exec(service, action, id, JSON.stringify(args || []));
	},
	callbackFromNative: function (id, status, message, keepCallback) {
		var callback = cordova.callbacks[id];
		if (!callback) {
			return;
		}
		if (status == 1 && callback.success) {
			callback.success(message);
		} else if (status > 1 && callback.fail) {
			callback.fail(message);
		}
		if (!keepCallback) {
			delete cordova.callbacks[id];
		}
	}
};
