/*
 * Shows one home tab page in a Cordova web view picked by its URL. An asset page goes into
 * webView, which is built on mainActivity, so mainActivity has to be set before onCreateView runs.
 * Any other page goes into webView2 with a MyWebviewClient. refreshUrl reloads url in whichever of
 * the two was created, preferring webView2.
 */
package com;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.view.MyWebviewClient;

import org.apache.cordova.CordovaWebView;

/**
 * 首页的页卡：本地页面（file:///android_asset/）显示在 webView，其插件以 MainActivity 为 CordovaInterface；
 * 网络页面显示在 webView2，加载出错时显示出错页面
 */
public class MyFragment extends Fragment {
	public static final int CORDOVA_VIEW_TYPE = 1;
	public String url;
	public MainActivity mainActivity;
	public CordovaWebView webView;
	public CordovaWebView webView2;

	public static MyFragment newInstance(int type, String url) {
		MyFragment fragment = new MyFragment();
		fragment.url = url;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (url.startsWith("file:///android_asset/")) {
			webView = new CordovaWebView(mainActivity);
			webView.loadUrl(url);
			return webView;
		}
		webView2 = new CordovaWebView(getActivity());
		MyWebviewClient client = new MyWebviewClient();
		client.url = url;
		// Created while onCreateView runs, so the handler uses that thread's looper. A message
		// with what -1 loads its string into webView2, and any other message is ignored.
		client.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					webView2.loadUrl((String) msg.obj);
				}
			}
		};
		webView2.setWebViewClient(client);
		webView2.loadUrl(url);
		return webView2;
	}

	/**
	 * 重新加载页面
	 */
	public void refreshUrl() {
		(webView2 != null ? webView2 : webView).loadUrl(url);
	}
}
