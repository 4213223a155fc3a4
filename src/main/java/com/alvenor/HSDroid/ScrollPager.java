package com.alvenor.HSDroid;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Touch listener of the remote control's scroll view. When a drag or fling ends, the view settles
 * on the page (a child of the content) whose top is nearest.
 */
public class ScrollPager implements View.OnTouchListener {
	private ScrollView mScrollView;
	private ViewGroup mContent;

	public ScrollPager(ScrollView scrollView, ViewGroup content) {
		mScrollView = scrollView;
		mContent = content;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Posted, so it runs after the scroll view has started its own fling and replaces it.
			mScrollView.post(new Runnable() {
				public void run() {
					mScrollView.smoothScrollTo(0, NearestPage(mScrollView.getScrollY()));
				}
			});
		}
		// The scroll view still handles the touch itself.
		return false;
	}

	private int NearestPage(int y) {
		int best = mContent.getPaddingTop();
		for (int i = 0; i < mContent.getChildCount(); i++) {
			int top = mContent.getChildAt(i).getTop();
			if (Math.abs(top - y) < Math.abs(best - y))
				best = top;
		}
		return best;
	}
}
