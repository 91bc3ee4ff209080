/*
 * Gives the web layer the device location through two actions. startLocation configures and starts
 * periodic location updates on a pool thread, and each fix is stored as a model. getLocation
 * returns the stored fix as JSON, sends its coordinates for the saved user over HTTP, and clears
 * it. The location listener writes the model field and execute reads it, possibly on different
 * threads, which is why it is volatile. Calls must come in order: getLocation answers "error"
 * until a fix has arrived after startLocation.
 */
package com.tallezo.map;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tallezo.jk.data.MyApplication;
import com.tallezo.jk.data.User;
import com.tallezo.jk.data.UserPlugin;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class BaiduMapPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	/**
	 * Latest fix; null until the listener first fires, and null again after getLocation consumes
	 * it.
	 */
	private volatile BaiduMapModel baiduMapModel;

	/**
	 * One client shared by both actions: startLocation starts it and getLocation's background task
	 * stops it.
	 */
	private LocationClient mLocationClient = new LocationClient(
			MyApplication.getInstance());


	/**
	 * 定位模式
	 */
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;

	/**
	 * 启动定位模式之后返回的坐标系类型
	 */
	private String coorType = "bd09ll";

	@Override
	public boolean execute(final String action, CordovaArgs args,
			final CallbackContext callbackContext) throws JSONException {
		boolean handled = true;

		if (action.equals("startLocation")) {

			cordova.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					LocationClientOption option = new LocationClientOption();
					option.setLocationMode(locationMode);
					option.setCoorType(coorType);
					// Asks for a new fix every 5000 ms, so the stored model is replaced roughly
					// every five seconds while the client runs.
					option.setScanSpan(5000);
					// Needed so that getAddrStr and getCity are filled in the listener.
					option.setIsNeedAddress(true);
					mLocationClient.setLocOption(option);
					mLocationClient.start();

					mLocationClient
							.registerLocationListener(new BDLocationListener() {

								@Override
								public void onReceiveLocation(BDLocation location) {
									// A fresh model is filled first and then published in one
									// assignment, so getLocation never sees a half-filled object.
									BaiduMapModel model = new BaiduMapModel();
									model.setAddress(location
											.getAddrStr());
									model.setCity(location.getCity());
									// Coordinates are kept as strings by concatenation, e.g. 39.9
									// becomes "39.9".
									model.setLat(location
											.getLatitude() + "");
									model.setLongitude(location
											.getLongitude() + "");
									baiduMapModel = model;
								}
							});

					mLocationClient.requestLocation();

				}
			});

			// Answers at once, before any fix exists, so the caller must poll getLocation.
			callbackContext.success("1");

		} else if (action.equals("getLocation")) {
			if (baiduMapModel != null) {
				// Copied into finals because the field is cleared below, before the background
				// task runs.
				final String longitude = baiduMapModel.getLongitude();
				final String latitude = baiduMapModel.getLat();
				cordova.getThreadPool().execute(new Runnable() {

					@Override
					public void run() {

						mLocationClient.stop();

						UserPlugin userPlugin = new UserPlugin();
						User user = userPlugin.getUser();
						if (user != null) {
							// The openid and coordinates are spliced unencoded into the query as a
							// JSON object.
							String url = "http://app.service.example/user/push/location?data={\"userid\":\""
									+ user.getOpenid()
									+ "\",\"latitude\":\""
									+ latitude
									+ "\",\"longitude\":\""
									+ longitude + "\"}";
							try {
								URL uri = new URL(url);
								HttpURLConnection conn = (HttpURLConnection) uri
										.openConnection();
								conn.setRequestMethod("GET");
								// Only a 200 reply is logged; other codes and any exception are
								// dropped, so the web layer never learns how the push went.
								int code = conn.getResponseCode();
								if (code == 200) {
									System.out.println("绑定位置成功！");
								}

							} catch (Exception e) {
							}
						}

					}
				});
				Gson gson = new Gson();
				callbackContext.success(gson.toJson(baiduMapModel));
				// Consumes the fix: a second getLocation answers "error" until the listener
				// delivers another.
				baiduMapModel = null;
			} else {
				callbackContext.success("error");
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		callbackContext.success("ok");
	}
}
