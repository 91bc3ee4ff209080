/*
 * Calls CommonPlugin as pages do, through AppTestBase.call on the first tab, the user-center view,
 * a tab's webView2 or a CordovaViewActivity's appView. It then checks the screens opened, the
 * results passed back, the toasts and the page loads that follow. network() reaches the shadow
 * connectivity service, where a null active network makes the app see no connection.
 */
package com.tallezo.jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.MainActivity;
import com.MyFragment;
import com.view.CordovaViewActivity;
import com.view.CustomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** CommonPlugin's actions, called from the pages of MainActivity and of the web screen. */
public class CommonPluginTest extends AppTestBase {
	private static ShadowConnectivityManager network() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@Test
	public void webScreenOpensForAUrlAndItsResultReachesThePageAndUserCenter() throws Exception {
		MainActivity main = startMain();
		WebView page = firstTab(main);
		call(page, "CommonPlugin", "startCordovaWebView", "http://app.service.example/exam");
		// A callback ending in true stays open, so the page can be told later when the web screen
		// returns.
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith(",true);"));
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CordovaViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://app.service.example/exam", opened.getStringExtra("url"));

		CordovaViewActivity screen = Robolectric.buildActivity(CordovaViewActivity.class, opened).setup().get();
		call(screen.appView, "CommonPlugin", "refreshData", 1, "reload(),count()");
		assertEquals("reload(),count()", shadowOf(screen).getResultIntent().getStringExtra("jsStr"));
		shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Of reload(),count() the tab ends on javascript:count(), the call after the comma, and
		// the kept callback then gets status 1 with ok.
		assertEquals("javascript:count()", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(",1,\"ok\","));
		// Result code 2 runs jsStr in the user-center view instead of the tab.
		shadowOf(main).receiveResult(opened, 2, new Intent().putExtra("jsStr", "getLoginUser()"));
		assertEquals("javascript:getLoginUser()", shadowOf(main.cordovaWebView).getLastLoadedUrl());

		// Offline, the web screen gets the error_title asset page instead. The target's ? becomes
		// #_#_#, then the whole target is URL-encoded into that page's url parameter.
		network().setActiveNetworkInfo(null);
		call(page, "CommonPlugin", "startCordovaWebView", "http://app.service.example/exam?id=1");
		assertEquals("file:///android_asset/www/statichtml/error_title.html?url=http%3A%2F%2Fapp.service.example%2Fexam%23_%23_%23id%3D1",
				shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("url"));
	}

	@Test
	public void versionsAndChannelComeFromTheManifest() throws Exception {
		WebView page = firstTab(startMain());
		// The version values and the UMENG_CHANNEL meta-data come from the manifest;
		// getChannelAndVersion joins name and channel as version=1.0&channel=official.
		assertEquals("1", call(page, "CommonPlugin", "getVersionCode"));
		assertEquals("1.0", call(page, "CommonPlugin", "getVersionName"));
		assertEquals("official", call(page, "CommonPlugin", "getChannel"));
		assertEquals("version=1.0&channel=official", call(page, "CommonPlugin", "getChannelAndVersion"));
	}

	@Test
	public void appraisalAndConversationOpenTheirScreens() throws Exception {
		MainActivity main = startMain();
		call(firstTab(main), "CommonPlugin", "appraisal");
		// Appraisal opens a market details view for the app's own package.
		Intent market = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.tallezo.jk", market.getDataString());
		call(firstTab(main), "CommonPlugin", "conversation");
		assertEquals(CustomActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void checkUpdateShowsTheAnswerForTheNetwork() throws Exception {
		WebView page = firstTab(startMain());
		network().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// idle(1) after each check lets the main looper show the toast before it is read. On wifi
		// the check ends in the up-to-date message.
		call(page, "CommonPlugin", "checkUpdate");
		idle(1);
		assertEquals("当前版本已经是最新版本！", ShadowToast.getTextOfLatestToast());
		network().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// On mobile data the update is refused with the wifi-only message, and with no network the
		// timeout message appears.
		call(page, "CommonPlugin", "checkUpdate");
		idle(1);
		assertEquals("没有wifi连接， 只在wifi下更新", ShadowToast.getTextOfLatestToast());
		network().setActiveNetworkInfo(null);
		call(page, "CommonPlugin", "checkUpdate");
		idle(1);
		assertEquals("网络连接超时，烦请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainScreenActionsReloadTheUserCenterGoBackAndRefreshATab() throws Exception {
		MainActivity main = startMain();
		// Each upUserCenter call reloads the user-center view once; backbutton on a tab shows the
		// press-again-to-exit toast.
		call(main.cordovaWebView, "CommonPlugin", "upUserCenter");
		assertEquals(1, shadowOf(main.cordovaWebView).getReloadInvocations());
		call(firstTab(main), "CommonPlugin", "backbutton");
		assertEquals("再按一次返回键退出程序。", ShadowToast.getTextOfLatestToast());

		MyFragment school = (MyFragment) main.fragmentList.get(1);
		// A load error on the school tab swaps in the error asset page, with the failed URL
		// encoded as its url parameter; idle(1) lets that load run.
		shadowOf(school.webView2).getWebViewClient().onReceivedError(school.webView2, -2, "failed", school.url);
		idle(1);
		assertEquals("file:///android_asset/www/statichtml/error.html?url="
				+ "http%3A%2F%2Fapp.jkschool.example%2Fschool%2Fschool_list_web", school.webView2.getUrl());
		// errRefresh's argument matches the tab's place in fragmentList; it answers and reloads
		// that tab's url.
		assertNotNull(call(school.webView2, "CommonPlugin", "errRefresh", 1));
		assertEquals(school.url, school.webView2.getUrl());
		MyFragment community = (MyFragment) main.fragmentList.get(2);
		// Loading the error page directly works the same way: errRefresh 2 restores the community
		// tab's url.
		community.webView2.loadUrl("file:///android_asset/www/statichtml/error.html");
		call(community.webView2, "CommonPlugin", "errRefresh", 2);
		assertEquals(community.url, community.webView2.getUrl());
	}

	@Test
	public void webScreenActionsRefreshClearHistoryAndGoBack() throws Exception {
		startMain();
		String url = "file:///android_asset/www/index.htm";
		CordovaViewActivity screen = Robolectric.buildActivity(CordovaViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CordovaViewActivity.class).putExtra("url", url)).setup().get();
		ShadowWebView view = shadowOf(screen.appView);
		// clearHistory reaches the web screen's view. refresh then returns it to the intent's url
		// after another page was loaded, and backActivity finishes the screen.
		call(screen.appView, "CommonPlugin", "clearHistory");
		assertTrue(view.wasClearHistoryCalled());
		screen.appView.loadUrl("file:///android_asset/www/UserCenter.html");
		call(screen.appView, "CommonPlugin", "refresh");
		assertEquals(url, screen.appView.getUrl());
		call(screen.appView, "CommonPlugin", "backActivity");
		assertTrue(screen.isFinishing());
	}
}
