/*
 * Checks QQ sign-in, the stored user and location through the plugins that MainActivity's web
 * views call, using AppTestBase's startMain, call and awaitRequest helpers. storeUser writes a
 * signed-in user straight into the app's database and files, and the tests that need a user call
 * it before startMain. Registration, device binding and location pushes are checked by waiting for
 * the outgoing requests they produce.
 */
package com.tallezo.jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.MainActivity;
import com.tallezo.jk.data.MyApplication;
import com.tallezo.oauth.OauthActivity;
import com.view.RoundImageView;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** QQ sign-in, the signed-in user, and location through BaiduMapPlugin. */
public class SignInAndLocationTest extends AppTestBase {
	/** What OauthActivity.addUser stores for a signed-in user, with the avatar it saves. */
	private static void storeUser() throws Exception {
		// initDB runs first so that question.db and its customer table exist before the insert;
		// the row keeps the open id with @qq.com appended, the form addUser produces in
		// registeredSignInIsStoredAndItsThreadEnds.
		MainActivity.initDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DATA + "databases/question.db", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into customer(username, openid, accessToken, appId) values(?, ?, ?, ?)",
				new String[] {"小明", "OPENID1@qq.com", "TOKEN1", "YOUR_QQ_APP_ID"});
		db.close();
		// The files folder is made first because FileOutputStream does not create missing folders;
		// the avatar is saved there as files/user.
		new java.io.File(DATA + "files").mkdirs();
		try (FileOutputStream avatar = new FileOutputStream(DATA + "files/user")) {
			avatar.write(RuntimeEnvironment.getApplication().getAssets().open("www/images/4.png").readAllBytes());
		}
	}

	@Test
	public void loginOpensQqSignInWhichRunsToTheUserInfoRequest() throws Exception {
		MainActivity main = startMain();
		// The login call must record main as MyApplication.loginActivity and start OauthActivity;
		// the test passes once a CONNECT to graph.qq.com:443, the tunnel opened for an HTTPS
		// request, is seen.
		call(main.cordovaWebView, "UserPlugin", "login");
		assertEquals(main, MyApplication.loginActivity);
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(OauthActivity.class.getName(), signIn.getComponent().getClassName());
		Robolectric.buildActivity(OauthActivity.class, signIn).setup();
		assertNotNull(awaitRequest("CONNECT graph.qq.com:443"));
	}

	@Test
	public void registeredSignInIsStoredAndItsThreadEnds() throws Exception {
		MainActivity main = startMain();
		OauthActivity signIn = Robolectric.buildActivity(OauthActivity.class).setup().get();
		// addUser runs on its own thread with its exceptions swallowed, so the test judges it only
		// by the thread ending within 10 s and the activity finishing.
		Thread worker = new Thread(() -> {
			try {
				signIn.addUser("小明", "OPENID1", "TOKEN1", "YOUR_QQ_APP_ID");
			} catch (Exception e) {
			}
		});
		worker.start();
		worker.join(10000);
		assertFalse(worker.isAlive());
		assertTrue(signIn.isFinishing());
		assertEquals("OPENID1@qq.com", new JSONObject(call(main.cordovaWebView, "UserPlugin", "getUser")).getString("openid"));
	}

	@Test
	public void storedUserShowsTheAvatarAndIsRegistered() throws Exception {
		storeUser();
		MainActivity main = startMain();
		// After storeUser, the menu image must be round and getUser must return the stored name.
		assertTrue(((RoundImageView) main.findViewById(R.id.menuImage)).isRound);
		assertEquals("小明", new JSONObject(call(main.cordovaWebView, "UserPlugin", "getUser")).getString("username"));
		// Registration sends the username as name, underscore, open id without @qq.com
		// (小明_OPENID1, percent-encoded) and the full open id as email; the trailing space before
		// the HTTP version fixes where the query ends.
		assertNotNull(awaitRequest("GET http://app.service.example/user/register?username=%E5%B0%8F%E6%98%8E_OPENID1&email=OPENID1@qq.com "));
		// The device bind request carries the full open id as userid in unencoded JSON.
		assertNotNull(awaitRequest("GET http://app.jkschool.example/user/imei/bind?data={\"userid\":\"OPENID1@qq.com\""));
	}

	@Test
	public void locationIsAnsweredAfterStartAndSentForTheSignedInUser() throws Exception {
		storeUser();
		WebView page = firstTab(startMain());
		// Before startLocation, getLocation answers error.
		assertEquals("error", call(page, "BaiduMapPlugin", "getLocation"));
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// Enabling GPS and giving it a current last-known fix provides the stub LocationClient's
		// only source, the last-known fixes of enabled providers.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// startLocation answers 1, but the location comes later, so the loop polls getLocation at
		// most 50 times, 100 ms apart (about 5 s), until the answer is no longer error.
		assertEquals("1", call(page, "BaiduMapPlugin", "startLocation"));
		String answer = "error";
		for (int i = 0; i < 50 && answer.equals("error"); i++) {
			Thread.sleep(100);
			answer = call(page, "BaiduMapPlugin", "getLocation");
		}
		JSONObject location = new JSONObject(answer);
		// Latitude comes back under lat and longitude under longitude, both as strings.
		assertEquals("31.23", location.getString("lat"));
		assertEquals("121.47", location.getString("longitude"));
		// The location is also pushed with the signed-in user's open id and the same coordinates.
		assertNotNull(awaitRequest("/user/push/location?data={\"userid\":\"OPENID1@qq.com\",\"latitude\":\"31.23\",\"longitude\":\"121.47\"}"));
	}
}
