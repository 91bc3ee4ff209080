/*
 * Dispatches named actions from the web layer to native work: opening pages and activities,
 * leaving or refreshing screens, checking for updates, and reporting version and channel. Most
 * branches answer with success at once. The branches that open an activity first send a kept
 * NO_RESULT, so the same callback can be answered when that activity returns through
 * onActivityResult. Several branches reach shared activities and the web view through static
 * fields of MyApplication and need them to be set. Unknown actions return false so Cordova reports
 * them as not handled.
 */
package com.tallezo.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Toast;

import com.MyFragment;
import com.tallezo.jk.data.MyApplication;
import com.tallezo.jk.util.CommonUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.util.NetWorkUtil;
import com.view.CordovaViewActivity;
import com.view.CustomActivity;

import java.net.URLEncoder;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;

public class CommonPlugin extends CordovaPlugin {
	private CallbackContext callbackContext;

	@SuppressLint("NewApi")
	@Override
	public boolean execute(final String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		// Stored so onActivityResult can answer the call that opened an activity; each later
		// execute replaces it.
		this.callbackContext = callbackContext;
		boolean handled = true;
		if (action.equals("startCordovaWebView")) {
			String url = args.getString(0);
			try {
				Intent intent = new Intent();
				// For a server URL with no network, the page is swapped for a local error page
				// that carries the original URL. "?" is replaced by "#_#_#" before encoding, e.g.
				// "page?id=1" becomes "page#_#_#id=1".
				if (url.indexOf("app.service.example") != -1
						&& !NetWorkUtil.isNetWork(MyApplication.getInstance())) {
					url = "file:///android_asset/www/statichtml/error_title.html?url="
							+ URLEncoder.encode(url.trim().replace("?", "#_#_#"), "utf-8");
					intent.putExtra("url", url);
					intent.setClass(cordova.getActivity(),
							CordovaViewActivity.class);
					// Request code 1 is used for every activity this plugin starts.
					cordova.startActivityForResult(this, intent, 1);
					PluginResult pluginResult = new PluginResult(
							PluginResult.Status.NO_RESULT);
					// Keeping the callback open lets onActivityResult's "ok" still reach the web
					// layer.
					pluginResult.setKeepCallback(true);
					callbackContext.sendPluginResult(pluginResult);
					return true;
				}
				intent.putExtra("url", url);
				intent.setClass(cordova.getActivity(),
						CordovaViewActivity.class);
				cordova.startActivityForResult(this, intent, 1);
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.NO_RESULT);
				pluginResult.setKeepCallback(true);
				callbackContext.sendPluginResult(pluginResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (action.equals("exitApp")) {
			// Ends the process at once; no result is sent.
			System.exit(0);
		} else if (action.equals("backActivity")) {
			cordova.getActivity().finish();
			callbackContext.success();
		} else if (action.equals("appraisal")) {
			try {
				// Opens this package's store page; a failure to start it shows the toast instead.
				String uriString = "market://details?id="
						+ cordova.getActivity().getPackageName();
				Uri uri = Uri.parse(uriString);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				cordova.startActivityForResult(this, intent, 1);
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.NO_RESULT);
				pluginResult.setKeepCallback(true);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.success();
			} catch (Exception e) {
				Toast.makeText(cordova.getActivity(), "搜索不到应用市场,请安装后,再尝试",
						Toast.LENGTH_LONG).show();
			}
		} else if (action.equals("conversation")) {
			try {
				Intent intent = new Intent();
				intent.setClass(cordova.getActivity(), CustomActivity.class);
				cordova.startActivityForResult(this, intent, 1);
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.NO_RESULT);
				pluginResult.setKeepCallback(true);
				callbackContext.sendPluginResult(pluginResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callbackContext.success();
		} else if (action.equals("checkUpdate")) {
			// Delta updates are turned on before the check is started.
			UmengUpdateAgent.setDeltaUpdate(true);
			UmengUpdateAgent.update(MyApplication.getInstance());
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Codes 1, 2 and 3 each show their own toast; any other status shows nothing
					// here.
					switch (updateStatus) {
					case 1:
						Toast.makeText(MyApplication.getInstance(), "当前版本已经是最新版本！",
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(MyApplication.getInstance(),
								"没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(MyApplication.getInstance(),
								"网络连接超时，烦请重试", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			callbackContext.success();
		} else if (action.equals("refresh")) {
			((CordovaViewActivity) cordova.getActivity()).refresh();
			// The cast above throws if the host activity is not a CordovaViewActivity.
			callbackContext.success();
		} else if (action.equals("upUserCenter")) {
			// Reloads the shared web view held in MyApplication.
			MyApplication.webView.reload();
			callbackContext.success();
		} else if (action.equals("backbutton")) {
			// Posted to the main activity's UI thread, simulating the back key with a null event.
			MyApplication.mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MyApplication.mainActivity.onKeyDown(
							KeyEvent.KEYCODE_BACK, null);
				}
			});
			callbackContext.success();
		} else if (action.equals("refreshData")) {
			// Sets the result the opening activity receives when this view finishes, with the
			// script string in the "jsStr" extra.
			Integer resultCode = args.getInt(0);
			String jsStr = args.getString(1);
			CordovaViewActivity activity = (CordovaViewActivity) cordova
					.getActivity();
			Intent data = new Intent();
			data.putExtra("jsStr", jsStr);
			activity.setResult(resultCode, data);
			callbackContext.success();
		} else if (action.equals("errRefresh")) {
			// 当前页面出错后，进行加载操作
			Integer i = args.getInt(0);
			// The argument indexes the main activity's fragment list. A reload happens only for
			// URLs on the two listed hosts while the network is up, but success is sent either
			// way.
			MyFragment myFragment = (MyFragment) MyApplication.mainActivity.fragmentList
					.get(i);
			String url = myFragment.url;
			if ((url.indexOf("app.jkschool.example") != -1 || url
					.indexOf("xiaoqu.qq.com") != -1)
					&& NetWorkUtil.isNetWork(MyApplication.getInstance())) {
				myFragment.refreshUrl();
			}
			callbackContext.success();
		} else if (action.equals("getVersionCode")) {
			// 获取应用版本号
			PackageInfo pi;
			try {
				pi = MyApplication.getInstance().getPackageManager()
						.getPackageInfo(
								MyApplication.getInstance().getPackageName(), 0);
				// Sent as a decimal string, e.g. 12 becomes "12"; on failure no reply is sent.
				String versionCode = pi.versionCode + "";
				callbackContext.success(versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (action.equals("clearHistory")) {
			// 清空webivew历史记录
			if (MyApplication.lastCordovaViewActivity != null) {
				// Clearing web history must happen on the UI thread, so it is posted there.
				MyApplication.lastCordovaViewActivity
						.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MyApplication.lastCordovaViewActivity
										.clearHistory();
							}
						});
			}
			callbackContext.success();
		} else if (action.equals("getVersionName")) {
			// 获取应用版本名
			PackageInfo pi;
			try {
				pi = MyApplication.getInstance().getPackageManager()
						.getPackageInfo(
								MyApplication.getInstance().getPackageName(), 0);
				String versionName = pi.versionName;
				callbackContext.success(versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (action.equals("getChannelAndVersion")) {

			// 获取渠道号和版本
			String result = "version=" + CommonUtil.getVersionName()
					+ "&channel=" + CommonUtil.getChannel();
			// Shaped like "version=1.2&channel=abc" for version 1.2 and channel abc.
			callbackContext.success(result);

		} else if (action.equals("getChannel")) {

			// 获取渠道号
			callbackContext.success(CommonUtil.getChannel());

		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Answers "ok" to the callback saved by the latest execute whenever a started activity
		// returns, whatever the request or result code.
		callbackContext.success("ok");

	}
}
