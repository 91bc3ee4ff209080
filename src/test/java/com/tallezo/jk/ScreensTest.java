/*
 * Drives the app's activities under Robolectric through AppTestBase helpers and checks what each
 * screen shows or starts. The checks cover the three-page guide and its one-time hand-off to
 * MainActivity, MainActivity's delayed start-up, its tabs, side menu and back key, the web
 * screen's offline error page, and the feedback conversation. Some checks rest on static state
 * that outlives one activity, AppInfo's started flag and PushManager.apiKey, so the order of steps
 * inside a test matters.
 */
package com.tallezo.jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppInfo;
import com.MainActivity;
import com.MyFragment;
import com.baidu.android.pushservice.PushManager;
import com.tallezo.jk.data.MyApplication;
import com.valvatec.FirstShowActivity;
import com.view.CordovaViewActivity;
import com.view.CustomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The screens as the app joins them: guide, main screen, web screen and feedback conversation. */
public class ScreensTest extends AppTestBase {
	@Test
	public void firstStartShowsTheGuideThenTheMainScreenWithItsMask() {
		// The guide must report exactly three pages, and tapping the last one (index 2) after the
		// pager has moved there is what ends the guide.
		FirstShowActivity guide = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		idle(1);
		// Clicking the third child hands off: the started intent must target MainActivity with
		// isShowMask true, the guide must finish, and AppInfo must now record the app as started.
		pages.getChildAt(2).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isShowMask", false));
		assertTrue(guide.isFinishing());
		assertTrue(AppInfo.isStarted(guide));

		// A second guide, built after the flag was set above, must skip straight to MainActivity
		// and finish, so this part only holds after the first click.
		FirstShowActivity again = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());

		// Building MainActivity with the guide's own intent carries isShowMask through, which is
		// why the mask exists here but is null in startUpLoadsTheUserCenterAndStartsPush.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
		idle(4);
		View mask = main.findViewById(R.id.maskIndex);
		assertEquals(View.VISIBLE, mask.getVisibility());
		// Three taps leave the mask up with the pager moved to page 1; the fourth tap hides it and
		// returns the pager to page 0.
		for (int tap = 0; tap < 3; tap++) {
			mask.performClick();
		}
		assertEquals(1, main.mPager.getCurrentItem());
		mask.performClick();
		assertEquals(View.GONE, mask.getVisibility());
		assertEquals(0, main.mPager.getCurrentItem());
	}

	@Test
	public void startUpLoadsTheUserCenterAndStartsPush() {
		// Cleared first so the final check shows that this start-up called startWork, since the
		// static field keeps any earlier value.
		PushManager.apiKey = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		// Right after setup, with no isShowMask extra, there is neither a web view nor a mask; the
		// user center page, its link in MyApplication and the menu only appear after idle(4).
		assertNull(main.cordovaWebView);
		assertNull(main.findViewById(R.id.maskIndex));
		idle(4);
		assertEquals("file:///android_asset/www/UserCenter.html", main.cordovaWebView.getUrl());
		assertEquals(main.cordovaWebView, MyApplication.webView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
		// The stub PushManager keeps the key that MainActivity passed to startWork.
		assertEquals("YOUR_BAIDU_PUSH_API_KEY", PushManager.apiKey);
	}

	@Test
	public void tabsSwitchPagesAndTheMenuButtonTogglesTheMenu() {
		MainActivity main = startMain();
		// Tapping the third tab selects page 2 and colours its label #2FABD8 while the first label
		// is white; tapping the first tab reverses both.
		main.findViewById(R.id.tv_guid3).performClick();
		assertEquals(2, main.mPager.getCurrentItem());
		assertEquals(Color.parseColor("#2FABD8"), ((TextView) main.findViewById(R.id.tv_guid3)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_guid1)).getCurrentTextColor());
		main.findViewById(R.id.tv_guid1).performClick();
		assertEquals(0, main.mPager.getCurrentItem());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_guid3)).getCurrentTextColor());

		// The menu image toggles the sliding layout: the first tap opens the left menu and shifts
		// the content right, the second closes it.
		main.findViewById(R.id.menuImage).performClick();
		assertTrue(main.slidingLayout.isLeftLayoutVisible());
		assertTrue(main.findViewById(R.id.content).getTranslationX() > 0);
		main.findViewById(R.id.menuImage).performClick();
		assertFalse(main.slidingLayout.isLeftLayoutVisible());
	}

	@Test
	public void backGoesBackOnTheCommunityTabAndTwiceFinishes() {
		MainActivity main = startMain();
		main.mPager.setCurrentItem(2);
		// Two history entries allow exactly one step back, so the first back press on the
		// community tab goes back once and keeps the activity open.
		ShadowWebView community = shadowOf(((MyFragment) main.fragmentList.get(2)).webView2);
		community.pushEntryToHistory("http://xiaoqu.qq.com/mobile/barindex.html");
		community.pushEntryToHistory("http://xiaoqu.qq.com/mobile/detail.html?id=2");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, community.getGoBackInvocations());
		assertFalse(main.isFinishing());
		// With no step left, the second press does not call goBack again (the count stays 1) and
		// only shows the toast asking for one more press to exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, community.getGoBackInvocations());
		assertEquals("再按一次返回键退出程序。", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After that toast, a back press on page 0 finishes the activity.
		main.mPager.setCurrentItem(0);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void webScreenShowsTheErrorPageForAPortalWithoutNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String portal = "http://app.portal.example/news?id=1";
		CordovaViewActivity screen = Robolectric.buildActivity(CordovaViewActivity.class,
				new Intent(app, CordovaViewActivity.class).putExtra("url", portal)).setup().get();
		assertEquals(portal, screen.appView.getUrl());
		// The screen first loads the portal URL itself; the test then calls the client's
		// shouldOverrideUrlLoading, which must swap in the local error page and clear the history.
		shadowOf(screen.appView).getWebViewClient().shouldOverrideUrlLoading(screen.appView, portal);
		assertEquals("file:///android_asset/www/statichtml/error_title.html?url=http%3A%2F%2Fapp.portal.example%2Fnews%23_%23_%23id%3D1",
				screen.appView.getUrl());
		assertTrue(shadowOf(screen.appView).wasClearHistoryCalled());
	}

	@Test
	public void conversationRefusesAnEmptyMessageAndListsSentOnesWithTheReply() throws Exception {
		// The expected reply row is 客服： (customer service) followed by this answer.
		answer = "已收到";
		startMain();
		CustomActivity chat = Robolectric.buildActivity(CustomActivity.class).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.messageList);
		// Sending with an empty box must only show the toast asking for feedback text and add no
		// row.
		chat.findViewById(R.id.sendButton).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages.getAdapter().getCount());
		((EditText) chat.findViewById(R.id.messageText)).setText("题目有误");
		chat.findViewById(R.id.sendButton).performClick();
		// A sent message is listed at once with the prefix 我： ("me:"), before any reply.
		assertEquals("我：题目有误", messages.getAdapter().getItem(0));
		String request = awaitRequest("/user/feedback?data=");
		// The request is a GET whose data parameter is percent-encoded JSON beginning with userid
		// and then content; the request text doubles as the failure message.
		assertTrue(request, request.startsWith("GET http://app.service.example/user/feedback?data=%7B%22userid%22%3A%22%22%2C%22content%22"));
		// The reply arrives later, so this polls at most 50 times, 100 ms apart (about 5 s),
		// calling idle(1) after each sleep and stopping once a second row exists; if none comes,
		// the next assertion fails.
		for (int i = 0; i < 50 && messages.getAdapter().getCount() < 2; i++) {
			Thread.sleep(100);
			idle(1);
		}
		assertEquals("客服：已收到", messages.getAdapter().getItem(1));
	}
}
