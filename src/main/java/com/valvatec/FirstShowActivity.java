/*
 * Shows a swipeable guide of three images, or skips straight to MainActivity. On create it reads
 * the "intro" extra; if it is set, or AppInfo reports the app has not started before, it builds
 * the page list and attaches a pager adapter, otherwise it opens MainActivity and finishes. The
 * last page's image acts as the exit button: outside intro mode it opens MainActivity with the
 * mask flag and records the start, and in both modes it closes the guide.
 */
package com.valvatec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.AppInfo;
import com.MainActivity;
import com.tallezo.jk.R;

import java.util.ArrayList;

public class FirstShowActivity extends FragmentActivity {


	/**
	 * True when opened with the "intro" extra, meaning a replay of the guide; it decides whether
	 * tapping the last page opens MainActivity.
	 */
	private boolean isIntroduction=false;

	private ViewPager mViewPage;
	/**
	 * Pages shown by the pager, built in initViewList before the adapter is set; the adapter reads
	 * positions straight from this list.
	 */
	private ArrayList<View> mViewsList;
	private IntroductionAdapter mAdapter;
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isIntroduction=getIntent().getBooleanExtra("intro", false);
	
		setContentView(R.layout.fragment_introduction);

		// 如果不是引导页面启动,则直接进首页
		if (isIntroduction || !AppInfo.isStarted(this)) {

			// Reached on a replay or when the app has not been started yet; a started app without
			// the intro extra takes the else branch to MainActivity.
			mViewPage = (ViewPager) findViewById(R.id.viewpager);
			// The list must exist before the adapter is created, since getCount reads its size.
			initViewList();
			
	
			mAdapter = new IntroductionAdapter();
			mViewPage.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	
		
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();

		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 导航页面滑动类
	private class IntroductionAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewsList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a single View object, so isViewFromObject below can match it by
			// identity.
			container.addView(mViewsList.get(position));
			return mViewsList.get(position);
		}

		@Override
		public int getCount() {
			return mViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

	}

	private void initViewList() {
		mViewsList = new ArrayList<View>();
		addView2ViewPager(R.drawable.guide_1);
		addView2ViewPager(R.drawable.guide_2);
		// Only this third page gets the click handler that leaves the guide.
		addView2ViewPagerwithBtn(R.drawable.guide_3);
	}

	private void addView2ViewPager(int resid) {
		// Inflated without a parent; instantiateItem adds it to the pager's container later.
		View itemview = LayoutInflater.from(this).inflate(
				R.layout.fragment_introduction_viewpager_item, null);
		ImageView imageView = (ImageView) itemview.findViewById(R.id.img);
		imageView.setImageResource(resid);
		mViewsList.add(itemview);
	}

	private void addView2ViewPagerwithBtn(int resid) {
		View itemview = LayoutInflater.from(this).inflate(
				R.layout.fragment_introduction_viewpager_item, null);
		ImageView imageView = (ImageView) itemview.findViewById(R.id.img);
		imageView.setImageResource(resid);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 非引导模式下进入首页并记录已启动
				if (!isIntroduction) {
					Intent intent = new Intent(FirstShowActivity.this,
							MainActivity.class);
					intent.putExtra("isShowMask", true);
					startActivity(intent);
					// Marks the app as started, the flag onCreate checks to skip the guide.
					AppInfo.setStarted(getApplicationContext());
				}

				// Closes the guide in both modes.
				finish();
			}
		});
		mViewsList.add(itemview);
	}
}
