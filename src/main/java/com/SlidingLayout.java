/*
 * Slides the content view right by the menu's width to uncover the menu, and back to 0 to hide it,
 * with isLeftLayoutVisible tracking which state holds. Views bound through setScrollEvent open the
 * menu once a touch moves more than the touch slop to the right of where it went down. They never
 * close it.
 */
package com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tallezo.jk.R;

/**
 * 侧滑菜单：菜单（R.id.menu）在内容（R.id.content）之下，显示菜单时内容向右移出菜单的宽度
 */
public class SlidingLayout extends FrameLayout implements View.OnTouchListener {
	private boolean isLeftLayoutVisible = false;
	private float xDown;
	private final int touchSlop;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 显示菜单
	 */
	public void scrollToLeftLayout() {
		// Uses the menu's laid-out width, so before layout this is 0 and the content stays put
		// while the flag still turns true.
		findViewById(R.id.content).setTranslationX(findViewById(R.id.menu).getWidth());
		isLeftLayoutVisible = true;
	}

	/**
	 * 隐藏菜单
	 */
	public void scrollToRightLayout() {
		findViewById(R.id.content).setTranslationX(0);
		isLeftLayoutVisible = false;
	}

	public boolean isLeftLayoutVisible() {
		return isLeftLayoutVisible;
	}

	/**
	 * 在该View上向右滑动时拉出菜单
	 */
	public void setScrollEvent(View bindView) {
		bindView.setOnTouchListener(this);
	}

	public void unBind(View bindView) {
		bindView.setOnTouchListener(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			xDown = event.getRawX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !isLeftLayoutVisible
				&& event.getRawX() - xDown > touchSlop) {
			scrollToLeftLayout();
		}
		// Returning false leaves the touch to the bound view, so its own clicks and scrolling keep
		// working.
		return false;
	}
}
