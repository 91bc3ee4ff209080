/*
 * When isRound is true, clips drawing to the largest circle centred in the view, rebuilding the
 * path on each draw so size changes follow. For example, a 100 by 60 view gets radius 30 centred
 * at (50, 30).
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * isRound 为 true 时显示为圆形（登录用户头像）
 */
public class RoundImageView extends ImageView {
	public boolean isRound = false;
	private final Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isRound) {
			path.reset();
			path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
