/*
 * Cordova activity that loads a URL passed in the intent and, for URLs containing
 * "app.portal.example", shows a loading dialog, runs a 10-second timeout and swaps in a bundled
 * error page on failure. A custom web view client starts a TimeoutThread when a page starts or a
 * link is followed; when it fires, or a load error arrives, a -1 message reaches handler, which
 * loads error_title.html unless the page has finished. onPageFinished marks the load done,
 * interrupts the timer and clears history once after an error page. The activity stores itself in
 * MyApplication.lastCordovaViewActivity while alive, and onActivityResult runs comma-separated
 * JavaScript calls returned by other screens.
 */
package com.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.dialog.CustomDialog;
import com.tallezo.jk.R;
import com.tallezo.jk.data.MyApplication;
import com.util.NetWorkUtil;

import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class CordovaViewActivity extends CordovaActivity {

	public String jsStr;
	/**
	 * Set once a portal page finishes and not reset in this class, so after the first finished
	 * load the timeout handler no longer swaps in the error page.
	 */
	public boolean isLoadDone = false;
	private Dialog loadDialog;// 加载动画
	/**
	 * Set when an error page is loaded; the next finished page whose URL lacks "error.html" clears
	 * history once and resets it.
	 */
	private boolean clear = false;
	private String url;
	/**
	 * Pending timeout timer; null means none is armed. The handler and onPageFinished null it so
	 * the next page start can arm a new one.
	 */
	private TimeoutThread thread;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cordova's own load timeout in milliseconds (20 s); these properties are set before
		// super.onCreate so they are in place when it builds the view.
		super.setIntegerProperty("loadUrlTimeoutValue", 20000);
		super.setIntegerProperty("backgroundColor", Color.parseColor("#FFFFFF"));
		super.onCreate(savedInstanceState);
		
		// The url extra must be present, since indexOf on the next line needs a non-null value.
		url = (String) getIntent().getSerializableExtra("url");
		// Portal URLs get the loading dialog; other URLs get hardware acceleration and no dialog,
		// so startLoad and endLoad do nothing for them.
		if (url.indexOf("app.portal.example") != -1) {
			loadDialog = new CustomDialog(this, R.style.myDialog);
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		super.loadUrl(url);
		// onDestroy clears this only if it still points here, so a newer instance's entry is kept.
		MyApplication.lastCordovaViewActivity = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		Message msg = new Message();
		msg.what = -1;
		
		// Sends the same -1 message the timeout thread sends, handled on the main thread.
		handler.sendMessage(msg);
	}

	@Override
	public Activity getActivity() {
		return super.getActivity();
	}

	final CordovaViewActivity me = this;
	
	/**
	 * 定义一个Handle
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
		        // 请求超时，没网络情况下显示
				try {
					// Drops the timer reference so the next page start can arm a fresh one.
					thread = null;
					if (!isLoadDone && (url.indexOf("app.portal.example") != -1)) {
						me.appView.stopLoading();
						String errUrl = "file:///android_asset/www/statichtml/error_title.html?url="
								+ URLEncoder.encode(url.trim().replace("?", "#_#_#"), "utf-8");
						me.clearHistory();
						me.appView.loadUrlIntoView(errUrl);
						// Tells onPageFinished to wipe history after the error page loads.
						clear = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	public void init() {
		// Overrides Cordova's default setup so the custom client below handles page events.
		final CordovaWebView webView = new CordovaWebView(this);
		init(webView, new CordovaWebViewClient(this, webView) {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Message msg = new Message();
				msg.what = -1;
				
				handler.sendMessage(msg);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Here url is the link target, not the field; offline portal links load the error
				// page and keep result true, so the WebView does not load the link itself.
				boolean result = true;
				//没网络的情况直接显示出错界面
				if (thread == null) {
					thread = new TimeoutThread(me);
					thread.start();
				}
				
				if (!NetWorkUtil.isNetWork(getApplicationContext()) && (url.indexOf("app.portal.example") != -1)) {
					try {
						String errUrl = "file:///android_asset/www/statichtml/error_title.html?url="
								+ URLEncoder.encode(url.trim().replace("?", "#_#_#"), "utf-8");
						me.clearHistory();
						me.appView.loadUrlIntoView(errUrl);
						clear = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String tUrl) {
				super.onPageFinished(view, tUrl);
				
				// This url is the activity's start URL, not tUrl, so any page finishing in a
				// portal session ends the load.
				if (url.indexOf("app.portal.example") != -1) {
					endLoad();
					isLoadDone = true;
					try {
						if (thread != null) {
							thread.interrupt();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					thread = null;
				}
				
				if (tUrl.indexOf("error.html") == -1) {
					if (clear) {
						me.clearHistory();
						clear = false;
					}
				} 
				// Every finished page gets window.isInApp=1 for its scripts.
				loadUrl("javascript:window.isInApp=1;");

			}
			
			@Override
			public void onPageStarted(WebView view, String tUrl, Bitmap favicon) {
				super.onPageStarted(view, tUrl, favicon);
				//如果是线上版本并且没有启动线程，开始进行超时监测，并显示等待页面
				if (!tUrl.equals("about:blank") && (url.indexOf("app.portal.example") != -1)) {
					if (thread == null) {
						thread = new TimeoutThread(me);
						thread.start();
					}
					
					startLoad();
				}
			}
		}, new CordovaChromeClient(this, webView) {
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// resultCode 1 runs the returned calls in this page; 2 runs them in the main
			// activity's web view on its UI thread, skipped if none is registered. Example:
			// "a(),b()" becomes javascript:a() and javascript:b().
			String jsStr = (String) data.getSerializableExtra("jsStr");
			String[] jsStrs = null;
			if (jsStr != null) {
				jsStrs = jsStr.split(",");
			}
			
			if (resultCode == 1 && jsStrs != null) {
				for (String func : jsStrs) {
					loadUrl("javascript:" + func);
				}
			} else if (resultCode==2 && jsStrs != null){
				for (String func : jsStrs) {
					final String tFunc = func;
					if (MyApplication.mainActivity != null) {
						MyApplication.mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									MyApplication.mainActivity.cordovaWebView.loadUrl("javascript:" + tFunc);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page statistics are paused and resumed together with the activity.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Same comma split as onActivityResult; jsStr must be non-null.
	 */
	public void refreshData(String jsStr) {
		String[] jsFunArr = jsStr.split(",");
		for (String func : jsFunArr) {
			loadUrl("javascript:" + func);
		}
		
	}
	
	private void startLoad() {
		if (loadDialog != null && !loadDialog.isShowing()) {
			loadDialog.show();  
		}
	}
	
	private void endLoad() {
		if (loadDialog != null) {
			// Hides the dialog 300 ms after the page finishes, only if it is still showing.
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	if (loadDialog.isShowing()) {
			    		loadDialog.cancel();
			    		loadDialog.dismiss();
			    	}
			     } 
			 }, 300);  
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Runs on the UI thread because WebView calls must happen there; reloads the start URL
		// with history cleared.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				me.clearHistory();
				me.loadUrl(url);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (MyApplication.lastCordovaViewActivity == this) {
			MyApplication.lastCordovaViewActivity = null;
		}
	}
}
