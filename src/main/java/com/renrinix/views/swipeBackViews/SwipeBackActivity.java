/*
 * onPostCreate moves every child of the content view into mPage inside a SwipeBackLayout, which
 * then takes their place. ViewDragHelper captures mPage only from a left-edge drag, keeps it
 * within [0, width] and records its left in mPageLeft. On release it either finishes the activity
 * or animates the page back to 0 through computeScroll. onLayout applies mPageLeft again, so a
 * relayout during a drag does not snap the page back.
 */
package com.renrinix.views.swipeBackViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrinix.base.BaseActivity;

/**
 * 从屏幕左边缘向右拖动可滑出内容，超过三分之一宽度（或快速向右甩）松手即关闭界面。
 * 内容在 onCreate 之后被移入一个可拖动的容器。
 */
public class SwipeBackActivity extends BaseActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// Runs once: a second onPostCreate, or a window without a content view, leaves the views
		// as they are.
		if (content == null || mSwipeBackLayout != null) {
			return;
		}
		mSwipeBackLayout = new SwipeBackLayout(this);
		FrameLayout page = mSwipeBackLayout.mPage;
		// Always takes index 0 and removes it before adding it, because a view can have only one
		// parent; the layout params carry over unchanged.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			content.removeViewAt(0);
			page.addView(child, lp);
		}
		content.addView(mSwipeBackLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 子类在自己的 initViewsAndEvents 中初始化界面
	 */
	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	private class SwipeBackLayout extends FrameLayout {

		private final FrameLayout mPage;
		private final ViewDragHelper mDragHelper;
		private int mPageLeft;

		SwipeBackLayout(Context context) {
			super(context);
			mPage = new FrameLayout(context);
			// 内容页使用窗口背景，滑动时与下面区分开
			TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			int bg = a.getResourceId(0, 0);
			a.recycle();
			if (bg != 0) {
				mPage.setBackgroundResource(bg);
			}
			addView(mPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
				@Override
				public boolean tryCaptureView(View child, int pointerId) {
					// 只允许从左边缘开始拖动
					return false;
				}

				@Override
				public void onEdgeDragStarted(int edgeFlags, int pointerId) {
					// Because tryCaptureView refuses every view, this edge callback is the only
					// way mPage gets captured.
					mDragHelper.captureChildView(mPage, pointerId);
				}

				@Override
				public int getViewHorizontalDragRange(View child) {
					// A positive range lets the helper treat horizontal motion as a drag.
					return getWidth();
				}

				@Override
				public int clampViewPositionHorizontal(View child, int left, int dx) {
					// Keeps the page between 0 and the full width, so it cannot move left of the
					// screen or past its right edge.
					return Math.min(Math.max(left, 0), getWidth());
				}

				@Override
				public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
					mPageLeft = left;
				}

				@Override
				public void onViewReleased(View releasedChild, float xvel, float yvel) {
					float minFling = 1000 * mDensity;
					// Example: with a width of 1080 px, the page closes once it is beyond 360 px,
					// or on any rightward speed above 1000 * mDensity pixels per second whatever
					// the distance.
					if (mPageLeft > getWidth() / 3 || xvel > minFling) {
						finish();
					} else {
						// Animates the page back to 0, and computeScroll continues the settle on
						// each frame.
						mDragHelper.settleCapturedViewAt(0, 0);
						ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
					}
				}
			});
			mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// The helper decides whether to take the gesture, based on its left-edge tracking.
			return mDragHelper.shouldInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mDragHelper.processTouchEvent(event);
			// Returns true so the rest of a gesture keeps arriving here.
			return true;
		}

		@Override
		public void computeScroll() {
			if (mDragHelper.continueSettling(true)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// 重新布局后保持拖动中的位置
			mPage.offsetLeftAndRight(mPageLeft);
		}
	}

}
