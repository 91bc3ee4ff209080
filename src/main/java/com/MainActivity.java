/*
 * Hosts the main screen: a sliding layout holding a menu panel and a three-page pager of web-view
 * fragments, switched by three tab labels, with an optional click-through guide overlay. onCreate
 * copies bundled data into app storage, wires the views and registers the activity in
 * MyApplication. The first window focus then reveals the content after a delay, loads the
 * user-center page, starts push, binds the device to the user and checks for updates. As the
 * Cordova host it remembers which plugin started an activity, forwards results to it and runs
 * returned JavaScript in a page.
 */
package com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.tallezo.jk.R;
import com.tallezo.jk.data.MyApplication;
import com.tallezo.jk.data.User;
import com.tallezo.jk.data.UserPlugin;
import com.tallezo.jk.util.CommonUtil;
import com.tallezo.jk.util.HttpRequestUtil;
import com.tallezo.push.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.util.NetWorkUtil;
import com.view.MyViewPager;
import com.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements  CordovaInterface{
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * finishes the activity.
	 */
	private long mExitTime;
	// 当前页卡索引
	private int currIndex;
	/**
	 * Pages in pager order: 0 is the local start page, 1 the school list and 2 the community page.
	 * Tab listeners, onKeyDown and onActivityResult index into it directly.
	 */
	public ArrayList<Fragment> fragmentList;
	public static boolean mPagerFlag = true;
	/**
	 * Runs network work off the UI thread, and is also handed to Cordova plugins through
	 * getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Plugin that receives the next onActivityResult; set by startActivityForResult or
	 * setActivityResultCallback and never cleared here.
	 */
	protected CordovaPlugin activityResultCallback = null;
	public static final Integer FILECHOOSER_RESULTCODE = 5;
	/**
	 * User-center web view in the menu panel. It stays null until the delayed task in
	 * onWindowFocusChanged assigns it, which is why its callers check for null.
	 */
	public CordovaWebView cordovaWebView;
	private RoundImageView menuButton;
	public MyViewPager mPager;
	private ImageView mask;
	/**
	 * Overlay image currently shown; it is recycled before the next one is decoded, so at most one
	 * is held.
	 */
	private Bitmap bitmap;
	private boolean isShowMask = false;
	private LinearLayout content;
	public TextView view1,view2,view3;
	private Handler handler;
	/**
	 * Ensures the startup work in onWindowFocusChanged runs only on the first focus gain.
	 */
	private boolean isFirst = true;
	private RelativeLayout menuLayout;
	public SlidingLayout slidingLayout;
	/**
	 * Next overlay step to show on a click: 2 to 4 pick an image, and any higher value hides the
	 * overlay.
	 */
	private Integer maskIndex = 2;
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main); 
		// The launching intent decides whether the guide overlay is shown; a missing extra means
		// no overlay.
		isShowMask = getIntent().getBooleanExtra("isShowMask", false);
		// A failed copy of the bundled database or images is only logged, so the activity still
		// starts.
		try {
			initDB(this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler = new Handler();			
		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		menuButton =(RoundImageView) findViewById(R.id.menuImage);
		content = (LinearLayout) findViewById(R.id.content);
		menuLayout = (RelativeLayout) findViewById(R.id.menu);
		mask = (ImageView) findViewById(R.id.maskIndex);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(slidingLayout.isLeftLayoutVisible()){
					slidingLayout.scrollToRightLayout();
				}else{
					slidingLayout.scrollToLeftLayout();
				}
			}
		});
		InitTextView();
		InitViewPager();
		// Published so other code can reach this activity; onDestroy clears it only if it still
		// points here.
		MyApplication.mainActivity = this;
		// Pager swipes start out bound to the sliding layout. The page listener unbinds them on
		// pages above 0 and binds them again once page 0 is current.
		slidingLayout.setScrollEvent(mPager);
		// Without the overlay, the mask view is taken out of the sliding layout rather than just
		// hidden.
		if(isShowMask) startMask();
		else slidingLayout.removeView(mask);
	}

	/**
	 * Each click on the mask frees the previous bitmap, shows the image for the current maskIndex
	 * and then advances it. Trace: the first click shows step 2, the next two show steps 3 and 4
	 * with the pager on page 1, and the fourth click (maskIndex 5) returns to page 0 and hides the
	 * overlay.
	 */
	public void startMask(){
		mask.bringToFront();
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check covers the first click, when no overlay bitmap has been decoded
				// yet.
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
					bitmap=null;
				}
				if(maskIndex == 2){
					bitmap = readBitMap(getApplicationContext(),R.drawable.mask2);
					mask.setImageBitmap(bitmap);
				} else if(maskIndex == 3){
					bitmap = readBitMap(getApplicationContext(),R.drawable.mask3);
					mask.setImageBitmap(bitmap);
					mPager.setCurrentItem(1);
				}
				else if(maskIndex == 4){
					bitmap = readBitMap(getApplicationContext(),R.drawable.mask4);
					mask.setImageBitmap(bitmap);
					mPager.setCurrentItem(1);
				}
				else {
					mPager.setCurrentItem(0);
					mask.setVisibility(View.GONE);
				}
				// The index keeps growing after the last step, so any later click lands in the
				// hide branch again.
				maskIndex++;
			}
		});
		
	}

	public void InitTextView(){  
		view1 = (TextView) findViewById(R.id.tv_guid1);
		view2 = (TextView) findViewById(R.id.tv_guid2);
		view3 = (TextView) findViewById(R.id.tv_guid3);

		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));

		setTextViewColorWhite();
	}

	/**
	 * Tab click handler bound to one page index. A tap on the tab of pages 1 or 2 while that page
	 * is already shown reloads it if its URL contains one of the two remote hosts and a network is
	 * available. Every tap then selects the page.
	 */
	public class txListener implements View.OnClickListener {
		private int index=0;
		public txListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			if(index!=0){
				MyFragment myFragment = (MyFragment)fragmentList.get(index);
				String url = myFragment.url;
				if(mPager.getCurrentItem()==index && 
						(url.indexOf("app.jkschool.example") != -1 || url.indexOf("xiaoqu.qq.com") != -1)){
					if(NetWorkUtil.isNetWork(getActivity().getApplicationContext()))
						myFragment.refreshUrl();
				}
			}
			mPager.setCurrentItem(index);
		}
	}
	/**
	 * Builds the three fragments in a fixed order and attaches them to the pager; only the first
	 * one gets a back reference to this activity.
	 */
	@SuppressLint("NewApi")
	public void InitViewPager() {
		mPager = (MyViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment firstFragment  = MyFragment.newInstance(MyFragment.CORDOVA_VIEW_TYPE, "file:///android_asset/www/index.htm");
		Fragment secondFragment = MyFragment.newInstance(MyFragment.CORDOVA_VIEW_TYPE, "http://app.jkschool.example/school/school_list_web");
		Fragment thirdFragment  = MyFragment.newInstance(MyFragment.CORDOVA_VIEW_TYPE, "http://xiaoqu.qq.com/mobile/barindex.html?_bid=128&_wv=1027&bid=101210");
		((MyFragment)firstFragment).mainActivity = this;
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置终止前支持的页面浏览数量
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
	}

	/**
	 * 页卡切换监听
	 */

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public void onPageSelected(int position) {
			// currIndex also picks the fragment that receives JavaScript in onActivityResult.
			currIndex = position;
			if(currIndex > 0){
				slidingLayout.unBind(mPager);
			}
			// Gives the selected tab the accent text color and a corner background that matches
			// its position, and resets the other two to white text with no background.
			switch (currIndex) {
			case 0:
				view1.setBackgroundResource(R.drawable.corners_left);
				view1.setTextColor(Color.parseColor("#2FABD8"));
				view2.setTextColor(Color.WHITE);
				view2.setBackgroundResource(0);
				view3.setTextColor(Color.WHITE);
				view3.setBackgroundResource(0);
				break;
			case 1:
				view1.setBackgroundResource(0);
				view1.setTextColor(Color.WHITE);
				view2.setTextColor(Color.parseColor("#2FABD8"));
				view2.setBackgroundResource(R.drawable.corners_none);
				view3.setTextColor(Color.WHITE);
				view3.setBackgroundResource(0);
				break;
			case 2:
				view1.setBackgroundResource(0);
				view1.setTextColor(Color.WHITE);
				view2.setTextColor(Color.WHITE);
				view2.setBackgroundResource(0);
				view3.setTextColor(Color.parseColor("#2FABD8"));
				view3.setBackgroundResource(R.drawable.corners_right);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Rebinds pager swipes to the sliding layout whenever scrolling changes state while
			// page 0 is current.
			if(currIndex == 0){
				slidingLayout.setScrollEvent(mPager);
			}
		}
	}

	/**
	 * 设置标签文字颜色
	 */
	public void setTextViewColorWhite() {
		// Sets the initial look for page 0: the first label gets the accent color and the others
		// white; backgrounds come from the layout and onPageSelected.
		view1.setTextColor(Color.parseColor("#2FABD8"));
		view2.setTextColor(Color.WHITE);
		view3.setTextColor(Color.WHITE);
	}

	public void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		try {
			// Refreshes the menu avatar 100 ms after each resume, so changes to the stored user
			// made while away are shown.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateLoginUser();
				}
			}, 100);
			//百度统计
			StatService.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Inflate the menu; this adds items to the action bar if it is present. 
		getMenuInflater().inflate(R.menu.main, menu); 
		return true; 
	} 

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化数据库
	 */
	public static void initDB(Context context) throws Exception{
		{
			// Copies the bundled question database from assets into the app's database directory
			// only if it is not there yet. A failed copy deletes the partial file, so the next
			// start tries again.
			File f = new File("/data/data/com.tallezo.jk/databases");
			if(!f.exists())
				f.mkdirs();
			File file = new File("/data/data/com.tallezo.jk/databases/question.db");
			if(!file.exists()){
				FileOutputStream fos = null;
				// The asset is opened outside the try, so a missing asset throws out of initDB to
				// onCreate, which logs it.
				InputStream is =  context.getAssets().open("www/init/question.db");
				try {
					fos = new FileOutputStream("/data/data/com.tallezo.jk/databases/question.db");
					byte[] buff = new byte[2048];
					int len;
					while((len=is.read(buff))!=-1){
						fos.write(buff, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}finally{
					if(fos!=null) fos.close();
					if(is!=null) is.close();
				}
			}
		}
		//初始化图片
		{
			// Copies the assets www/images/4.png to 6.png into an images directory as files named
			// 4, 5 and 6 with no extension, skipping any that already exist.
			String dir = "/data/data/com.tallezo.jk/images";
			File f = new File(dir);
			if(!f.exists())
				f.mkdirs();
			for(int i = 4; i <= 6; i++){
				String name = dir+"/" + i;
				File f2 = new File(name);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// continue still runs the finally block, where both streams are still null and
					// nothing is closed.
					if(f2.exists())
						continue;
					is =  context.getAssets().open("www/images/" + i + ".png");
					fos = new FileOutputStream(name);
					byte[] buff = new byte[2048];
					int len;
					while((len=is.read(buff))!=-1){
						fos.write(buff, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
					f2.delete();
				}finally{
					if(fos!=null) fos.close();
					if(is!=null) is.close();
				}
			}
		}
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// The plugin is remembered so onActivityResult can forward the result to it.
		this.activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	private void handleUpdate(){
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.update(this.getApplicationContext());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On page 2, back first steps back in the community web view unless its URL, with the
		// query string removed, is already the board home page. Otherwise back needs two presses
		// within 2000 ms to finish. Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms
		// only show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mPager.getCurrentItem() == 2){
				MyFragment three = (MyFragment) fragmentList.get(2);
				String wsqUrl = "http://xiaoqu.qq.com/mobile/barindex.html";
				String curUrl = three.webView2.getUrl();
				// A null URL gives -1 here and then fails the null check below, so no back
				// navigation happens.
				int i = curUrl == null ? -1 : curUrl.indexOf("?");
				if(i != -1)
					curUrl = curUrl.substring(0,i);
				if(curUrl != null && !curUrl.equals(wsqUrl)){			
					three.webView2.goBack();
					return true;
				}
			}
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次返回键退出程序。", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setmPagerScrollble(boolean flag) {
		mPager.setScrollble(flag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result may carry comma-separated JavaScript statements in jsStr. Code 1 runs them in
		// the current page's web view, code 2 runs them in the user-center view, and other codes
		// ignore them. For example, "f(),g()" with code 1 loads javascript:f() and then
		// javascript:g().
		if(intent!=null){
			String jsStr = (String) intent.getSerializableExtra("jsStr");
			if (jsStr != null) {  
				String[] strArr = jsStr.split(",");
				if (resultCode == 1) {
					MyFragment myFragment = (MyFragment)fragmentList.get(currIndex);
					for (String string : strArr) {
						if(myFragment.webView != null){
							myFragment.webView.loadUrl("javascript:"+string);
						}
					}
				} else if(resultCode == 2) {
					for (String string : strArr) {
						if(cordovaWebView != null){
							cordovaWebView.loadUrl("javascript:"+string);
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
		// The stored plugin is then notified as well, whatever the result code.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * When a user is stored and the avatar file exists, that file becomes a round menu icon. With
	 * no user, the default menu icon comes back. A user without an avatar file leaves the icon
	 * unchanged.
	 */
	public void updateLoginUser() {
		UserPlugin p = new UserPlugin();
		User user = p.getUser();
		if(user != null){
			File file = new File("/data/data/com.tallezo.jk/files/user");
			if(file.exists()){
				menuButton.isRound = true;
				Uri uri = Uri.fromFile(file);
				menuButton.setImageURI(uri);
			}
		}else{
			menuButton.isRound = false;
			menuButton.setImageDrawable(getResources().getDrawable(R.drawable.menu));
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(isFirst && hasFocus){
			// Content stays hidden for 3000 ms, after which it, the overlay and the menu panel
			// appear and the user-center page loads. cordovaWebView is assigned only at that
			// point.
			content.setVisibility(View.INVISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						content.setVisibility(View.VISIBLE);
						if(isShowMask && mask != null){
							mask.setVisibility(View.VISIBLE);
						}
						cordovaWebView = (CordovaWebView) findViewById(R.id.userCenterView);
						cordovaWebView.loadUrl("file:///android_asset/www/UserCenter.html");
						menuLayout.setVisibility(View.VISIBLE);
						MyApplication.webView = cordovaWebView;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 3000);
			//第一次启启动推送
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(NetWorkUtil.isNetWork(getApplicationContext())){
						PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(MainActivity.this, "api_key"));
					}
				}
			},3000);

			// Runs on the UI thread to update the avatar and read the user's openid, then sends
			// the HTTP bind request from the pool. With no user, the request carries an empty
			// userid along with the IMEI.
			handler.post(new Runnable() {
				@Override
				public void run() {
					UserPlugin userPlugin = new UserPlugin();
					User user = userPlugin.getUser();
					String userid = "";
					if(user != null){
						File file = new File("/data/data/com.tallezo.jk/files/user");
						if(file.exists()){
							menuButton.isRound = true;
							Uri uri = Uri.fromFile(file);
							menuButton.setImageURI(uri);
						}
						userid = user.getOpenid();
					}
					// Copied into a final local so the anonymous Runnable can capture it.
					final String tUserid = userid;
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							try {
								if(NetWorkUtil.isNetWork(getApplicationContext())){
									JSONObject json = new JSONObject();
									json.put("userid", tUserid);
									json.put("imei", CommonUtil.getIMEI());
									String url = "http://app.jkschool.example/user/imei/bind?data="+json.toString();
									HttpRequestUtil.reqGet(url, "utf-8");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			// Registration runs on the pool, independent of the tasks posted above.
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						UserPlugin userPlugin = new UserPlugin();
						userPlugin.registration();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The update check waits 5000 ms, after the 3000 ms startup tasks have run.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handleUpdate();
				}
			}, 5000);
			isFirst = false;
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
	protected void onDestroy() { 
		super.onDestroy(); 
		// Lets the user-center plugins react to the host being destroyed.
		if (cordovaWebView != null){
			cordovaWebView.pluginManager.onDestroy();
		}
		// The static references are cleared only if they still point here, so a newer MainActivity
		// that has already registered itself is not wiped.
		if (MyApplication.mainActivity == this) {
			MyApplication.mainActivity = null;
			MyApplication.webView = null;
		}
	} 
	public void updateUserStatus() {
		// Asks the user-center page to reload the login state by calling its getLoginUser
		// function; nothing happens before that view exists.
		if (cordovaWebView != null){
			cordovaWebView.loadUrl("javascript:getLoginUser()");
		}
	}
	/**
	 * 以最省内存的方式读取本地资源的图片  
	 */
	public static Bitmap readBitMap(Context context, int resId){  
		BitmapFactory.Options opt = new BitmapFactory.Options();    
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory. The
		// purgeable and shareable flags let older Android versions reclaim the pixel data.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;     
		opt.inPurgeable = true;    
		opt.inInputShareable = true;    
		//获取资源图片    
		InputStream is = context.getResources().openRawResource(resId);    
		Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
		// A failure to close is only logged; the decoded bitmap, which may be null, is still
		// returned.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
