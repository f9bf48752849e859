package com.zalsatro.tablet.act.gallery;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into the SwipeInterface callbacks: a horizontal move longer than
 * MIN_DISTANCE dp is a swipe, a touch that hardly moves is a click.
 */
public class SwipeDetector implements View.OnTouchListener {

	static final int MIN_DISTANCE = 100;
	static final int MAX_CLICK_DISTANCE = 10;

	private final SwipeInterface listener;
	private final float density;
	private float downX, downY;

	public SwipeDetector(Activity activity, SwipeInterface listener) {
		this.listener = listener;
		this.density = activity.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// True so that the MOVE and UP events of this touch come here too.
			return true;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			if (Math.abs(deltaX) > MIN_DISTANCE * density && Math.abs(deltaX) > Math.abs(deltaY)) {
				// Finger left to right: previous page; right to left: next page.
				if (deltaX > 0)
					listener.onLeftToRight(v);
				else
					listener.onRightToLeft(v);
				return true;
			}
			if (Math.abs(deltaX) < MAX_CLICK_DISTANCE * density && Math.abs(deltaY) < MAX_CLICK_DISTANCE * density) {
				listener.onClick(v);
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
