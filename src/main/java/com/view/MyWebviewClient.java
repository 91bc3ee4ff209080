/*
 * WebView client that cancels some links and reports load errors through a handler set by its
 * user. Links to the listed site's home or shop pages, except photo and review pages, are
 * cancelled and the view steps back in its history; links starting with "tel" or the site's name
 * are swallowed; other links go to the default. Each finished page and loaded resource sets
 * window.isInApp=1.
 */
package com.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.cordova.CordovaWebView;

public class MyWebviewClient extends WebViewClient {
	/**
	 * Address put into the error page; it and handler must be set before any error arrives.
	 */
	public String url;
	public Handler handler;
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		if ((url.equals("http://m.dianping.com/") || (url.startsWith("http://m.dianping.com/shop") && 
			            url.indexOf("photos")==-1)) &&
			            url.indexOf("review_all")==-1 &&  
			            url.indexOf("review_def")==-1)
		{
			// The cast means this branch needs the view to be a CordovaWebView.
			result = true;
			((CordovaWebView) view).backHistory();
		} else if(url.startsWith("tel") || url.startsWith("dianping")) {
			result = true;
		} else {
			// The default result is ignored; result stays false, so the WebView loads the link
			// itself.
			super.shouldOverrideUrlLoading(view, url);
		}

		return result;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.loadUrl("javascript:window.isInApp=1;");
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		view.loadUrl("javascript:window.isInApp=1;");
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		try {
			// Sends -1 with the error page URL as obj; the handler's owner decides what to load.
			String tempUrl = "file:///android_asset/www/statichtml/error.html?url="	+ URLEncoder.encode(url.replace("?", "#_#_#"), "utf-8");
			Message msg = new Message();
			msg.what = -1;
			msg.obj = tempUrl;
			handler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
