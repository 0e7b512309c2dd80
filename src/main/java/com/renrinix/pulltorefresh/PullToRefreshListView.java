/*
 * Supplies a ListView whose scroll callbacks detect the bottom and then post mLoadCheck, which
 * calls the base class's startPullLoading. isReadyForPullDown tells the base class when a pull may
 * begin.
 */
package com.renrinix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 内含一个 ListView 的下拉刷新控件；最后一项可见时加载更多。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * Runs after being posted, so it checks the children as they are laid out at that time;
	 * startPullLoading then checks canPullLoad again.
	 */
	private final Runnable mLoadCheck = new Runnable() {
		@Override
		public void run() {
			if (isLastItemVisible()) {
				startPullLoading();
			}
		}
	};

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InnerListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// An empty list, or one with no rows laid out yet, counts as being at the top, so a pull
		// can still start when there are no rows.
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// Both conditions are needed: row 0 must be first and its top must not be above the
		// padding, so a list scrolled down by even one pixel cannot be pulled.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	private boolean isLastItemVisible() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// Example: with 20 items, a last visible position of 19 gives true and 18 gives false.
		return adapter != null && !adapter.isEmpty() && lv.getChildCount() > 0
				&& lv.getLastVisiblePosition() >= adapter.getCount() - 1;
	}

	/**
	 * 自己监听滚动判断是否到底；外部设置的 OnScrollListener 照常收到回调
	 */
	private class InnerListView extends ListView implements AbsListView.OnScrollListener {

		private OnScrollListener mUserScrollListener;

		InnerListView(Context context) {
			super(context);
			// Calls super because this class's own setOnScrollListener only stores the outer
			// listener; the list itself keeps this object as its listener.
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			mUserScrollListener = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mUserScrollListener != null) {
				mUserScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mUserScrollListener != null) {
				mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// 滚动回调可能发生在布局过程中，加载放到之后执行
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && canPullLoad()) {
				// Removing the check first means repeated scroll callbacks leave at most one check
				// queued.
				removeCallbacks(mLoadCheck);
				post(mLoadCheck);
			}
		}
	}

}
