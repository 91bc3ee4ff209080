/*
 * Starts a QQ login as soon as the activity is created. After login, a background thread fetches
 * the user's profile, saves the avatar to a fixed app file, and registers the user with the app
 * server. On a 200 reply it replaces the single local customer row and restarts MainActivity. The
 * Tencent instance made in initView is shared by the listener, addUser and onDestroy, and it is
 * logged out after cancel, error, registration and destruction. initView must run before
 * onClickLogin because the login uses both SDK instances.
 */
package com.tallezo.oauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.MainActivity;
import com.tallezo.jk.data.DBHelper;
import com.tallezo.jk.data.MyApplication;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class OauthActivity extends Activity {
	public String mAppid = "YOUR_QQ_APP_ID";
	public QQAuth mQQAuth;
	private Tencent mTencent;
	private UserInfo mInfo;
	/**
	 * Built on the application context, so the helper does not depend on this activity's lifetime.
	 */
	private DBHelper dbHelper = new DBHelper(MyApplication.getInstance());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onClickLogin();
	}

	/**
	 * Runs on the worker thread started from onComplete, not the UI thread, which is why the
	 * toasts are posted to the login activity.
	 */
	public void addUser(final String username, final String openId,
			final String accessToken, final String appId) throws Exception {

		try {
			// Gives the worker thread a looper; Looper.prepare throws if the thread already has
			// one, so this must run at most once per thread.
			Looper.prepare();
			System.out.println("openId:" + openId);
			// A null or empty openid means the login gave no identity; the user is told and
			// nothing is registered.
			if (openId == null || openId.length() <= 0) {
				if (MyApplication.loginActivity != null) {
					MyApplication.loginActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									MyApplication.loginActivity
											.getApplicationContext(), "授权失败！请重试！",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				return;
			}
			// The username is the encoded nickname joined to the openid by an underscore, e.g.
			// nickname "Li" and openid "ABC" give "Li_ABC"; the email is the openid plus
			// "@qq.com".
			URL url = new URL("http://app.service.example/user/register?username="
					+ URLEncoder.encode(username, "utf-8") + "_" + openId
					+ "&email=" + openId + "@qq.com");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code == 200) {
				// Delete-then-insert keeps at most one customer row, describing the last user to
				// log in.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.execSQL("delete from customer");
				// The stored openid carries the "@qq.com" suffix, matching the email sent, so
				// readers of this row get the suffixed form.
				db.execSQL(
						"insert into customer(username, openid, accessToken, appId) values(?,?, ?, ?)",
						new String[] { username, openId + "@qq.com",
								accessToken, appId });
				if (db != null) {
					db.close();
				}
				if (mTencent != null) {
					mTencent.logout(MyApplication.getInstance());
				}

				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				// CLEAR_TOP, together with finishing the old main activity and the last Cordova
				// view, leaves the new MainActivity as the visible screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MainActivity mainActivity = MyApplication.mainActivity;
				if (mainActivity != null) {
					try {
						mainActivity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (MyApplication.lastCordovaViewActivity != null) {
					MyApplication.lastCordovaViewActivity.finish();
				}
				finish();

			} else {
				if (MyApplication.loginActivity != null) {
					MyApplication.loginActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									MyApplication.loginActivity
											.getApplicationContext(), "授权失败！请重试！",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			Looper.myLooper().quit();
			Looper.loop();
		} finally {
			if (mTencent != null) {
				mTencent.logout(MyApplication.getInstance());
			}
		}
	}

	public void initView() {
		mQQAuth = QQAuth.createInstance(mAppid, this);
		mTencent = Tencent.createInstance(mAppid, this);
	}

	public void onClickLogin() {
		// A login starts only without a valid session; with one, this call just logs it out.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUIListener(getApplicationContext()) {
				@Override
				public void onCancel() {
					super.onCancel();
					mTencent.logout(MyApplication.getInstance());
					finish();
				}

				@Override
				public void onError(UiError e) {
					super.onError(e);
					mTencent.logout(MyApplication.getInstance());
					finish();
				}

				@Override
				public void onComplete(Object response) {
					// Android forbids network calls on the UI thread, so profile fetching and
					// registration run on a new thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// Uses the token and openid the SDK holds after a completed login.
								String httpUrl = "https://graph.qq.com/user/get_user_info?oauth_consumer_key="
										+ mAppid
										+ "&access_token="
										+ mTencent.getAccessToken()
										+ "&openid="
										+ mTencent.getOpenId()
										+ "&format=json";
								URL url = new URL(httpUrl);
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.setDoInput(true);
								conn.setRequestMethod("GET");
								int code = conn.getResponseCode();
								if (code == 200) {
									InputStream inputStream = conn
											.getInputStream();
									JSONObject obj = getJsonObj(inputStream);
									String accessToken = mTencent
											.getAccessToken();
									String appId = mTencent.getAppId();
									registerUser(obj, accessToken, appId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@SuppressLint("SdCardPath")
						private void registerUser(JSONObject obj,
								String accessToken, String appId) {
							try {
								// getString throws if the key is missing; the catch below then
								// skips registration entirely.
								String figureurl = obj
										.getString("figureurl_qq_2");
								// 头像保存
								File dirFile = new File("/data/data/com.tallezo.jk/files");
								// The avatar goes to a file named "user" in the app's files
								// directory and is overwritten at each login.
								File file = new File("/data/data/com.tallezo.jk/files/user");
								if (!dirFile.exists()) {
									dirFile.mkdirs();
								}

								URL url = new URL(figureurl);

								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.setRequestMethod("GET");
								conn.setDoInput(true);
								int code = conn.getResponseCode();
								// A non-200 avatar reply skips saving, but the user is still
								// registered.
								if (code == 200) {
									InputStream in = conn.getInputStream();
									OutputStream out = new FileOutputStream(
											file);
									try {
										byte[] buffer = new byte[1024];
										while (true) {
											int len = in.read(buffer);
											if (len == -1) {
												break;
											}
											out.write(buffer, 0, len);
										}
									} finally {
										// Both streams are closed even if a read or write fails.
										out.close();
										in.close();
									}
								}

								addUser(obj.getString("nickname"),
										mTencent.getOpenId(), accessToken,
										appId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				// Reads the whole body into memory and parses it as one JSON object; toString
				// decodes with the platform default charset.
				private JSONObject getJsonObj(InputStream inputStream)
						throws Exception {

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					while (true) {
						int len = inputStream.read(buffer);
						if (len == -1) {
							break;
						}
						bytes.write(buffer, 0, len);
					}
					return new JSONObject(bytes.toString());
				}
			};
			// Opens the SDK login UI; the outcome arrives through the listener above.
			mTencent.loginWithOEM(OauthActivity.this, "all", listener,
					"10000144", "10000144", "xxxx");
		} else {
			mQQAuth.logout(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishes whenever the activity stops being visible, so it is not kept in the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTencent != null) {
			// Logs out again on destroy, covering exits that did not reach the listener or
			// addUser.
			mTencent.logout(MyApplication.getInstance());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
