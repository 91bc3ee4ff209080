package com.tallezo.jk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.MainActivity;
import com.MyFragment;
import com.valvatec.FirstShowActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: creates the launcher activity from the manifest,
 * taps through the guide into MainActivity, lets its delayed start-up run and prints the main screen.
 * Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		FirstShowActivity guide = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		System.out.println("guide pages: " + pages.getAdapter().getCount());
		// Every page is visited, idling after each, so the last page exists and is laid out before
		// its view is clicked.
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			pages.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last child view is clicked, which relies on children being in page order.
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		System.out.println("guide opened: " + next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
		// Six seconds of main-looper time lets MainActivity's delayed start-up run. Only after
		// that are the tab pages and cordovaWebView loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		int[] tabs = {R.id.tv_guid1, R.id.tv_guid2, R.id.tv_guid3};
		for (int i = 0; i < tabs.length; i++) {
			MyFragment tab = (MyFragment) main.fragmentList.get(i);
			// A tab holds either webView or webView2. The community tab uses webView2.
			WebView page = tab.webView != null ? tab.webView : tab.webView2;
			System.out.println("tab " + ((TextView) main.findViewById(tabs[i])).getText() + ": " + page.getUrl());
		}
		System.out.println("user center: " + main.cordovaWebView.getUrl());
	}
}
