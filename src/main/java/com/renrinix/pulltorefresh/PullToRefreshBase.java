/*
 * Keeps a header, the refreshable child and a footer stacked vertically, and during a pull only
 * the header height changes, which pushes the content down. onInterceptTouchEvent takes a downward
 * drag that starts at the top away from the child. onTouchEvent then resizes the header and, on
 * release past mRefreshHeight, calls startPullRefreshing. mPullRefreshing and mPullLoading stop a
 * new pull or load while one runs, until the matching ...Complete method clears them. Subclasses
 * supply the child and the top test, and call startPullLoading when their end is reached.
 */
package com.renrinix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、滚动到底加载更多的容器：上面是提示头，中间是可刷新的控件，下面是加载提示。
 * 在顶部向下拉过一定距离后松手（或调用 doPullRefreshing）回调 onPullDownToRefresh；
 * 开启滚动加载且还有数据时，滚动到底回调 onPullUpToRefresh，直到 onPullUpRefreshComplete 前只回调一次。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView mHeader;
	private final TextView mFooter;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;

	private final int mTouchSlop;
	/** 下拉超过这个距离松手即刷新 */
	private final int mRefreshHeight;
	private float mDownY;
	private boolean mPulling;

	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp in pixels, also used as the footer height. At density 2.0 this is 100 px, so the
		// finger must travel 200 px because the drag is halved.
		mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);

		mHeader = createTip(context);
		// The header starts at height 0 and GONE; setHeaderHeight changes it after that.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Runs inside this constructor, before any field of the subclass is initialised, so an
		// implementation must not depend on its own fields here.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 makes the child take all space left over by the header and the
		// footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mFooter = createTip(context);
		mFooter.setText("正在加载...");
		// The footer has a fixed height but stays GONE until startPullLoading shows it.
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
	}

	private TextView createTip(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新控件是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	/**
	 * 延迟 delayMillis 后开始刷新，和手动下拉一样回调 onPullDownToRefresh
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullRefreshing();
			}
		}, delayMillis);
	}

	/**
	 * Until this is called after onPullDownToRefresh, canPullLoad stays false and no new pull is
	 * intercepted.
	 */
	public void onPullDownRefreshComplete() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		mFooter.setVisibility(GONE);
	}

	private void startPullRefreshing() {
		mPullRefreshing = true;
		mHeader.setText("正在刷新...");
		setHeaderHeight(mRefreshHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * 子类在滚动到底时调用；条件不满足时什么也不做
	 */
	protected void startPullLoading() {
		if (canPullLoad()) {
			mPullLoading = true;
			mFooter.setVisibility(VISIBLE);
			if (mRefreshListener != null) {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	protected boolean canPullLoad() {
		// All four conditions must hold. For example, with scroll loading enabled and more data
		// available, a pull-down refresh that is running still blocks loading.
		return mScrollLoadEnabled && mHasMoreData && !mPullLoading && !mPullRefreshing;
	}

	/**
	 * A height of 0 hides the header as GONE, and any positive height shows it at that size.
	 */
	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true from the first MOVE that passes the slop below mDownY while the child is at
		// the top, and the rest of the gesture then goes to onTouchEvent. An upward move, or any
		// move during a refresh, never intercepts, so the child scrolls as usual.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPullRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
				mPulling = true;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// This point is reached when no child consumed the DOWN; returning true keeps the
		// following events of the gesture coming here.
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The same test as in interception is made again because, when no child took the DOWN,
			// the moves arrive here without passing through onInterceptTouchEvent.
			if (!mPulling && !mPullRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
				mPulling = true;
			}
			if (mPulling) {
				// 拉动距离减半，显得有阻力
				int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				// Example: with mRefreshHeight at 100 px, a finger 250 px below mDownY gives an
				// offset of 125 and shows the release text.
				mHeader.setText(offset >= mRefreshHeight ? "松开刷新" : "下拉刷新");
				setHeaderHeight(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Uses the same halved distance as the header. Only a real UP can start a refresh;
				// a CANCEL always collapses the header.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - mDownY) / 2 >= mRefreshHeight) {
					startPullRefreshing();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		default:
			return true;
		}
	}

}
