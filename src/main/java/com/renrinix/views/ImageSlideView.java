/*
 * Shows a looping, auto-advancing image carousel with a row of dots marking the current image.
 * Callers add PageItems, then call init, which builds one dot per item, attaches an adapter
 * reporting Integer.MAX_VALUE pages and jumps to a page far from both ends so the user can swipe
 * either way. Each page position maps to an item by position modulo the item count. A
 * single-thread scheduled executor posts a message every interval seconds to a handler that
 * advances currentItem on the view's thread, and touch, attach and detach stop or restart that
 * timer.
 */
package com.renrinix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrinix.R;
import com.renrinix.utils.CherryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 轮播图
 */
@SuppressLint("HandlerLeak")
public class ImageSlideView extends FrameLayout implements View.OnClickListener {

	/**
	 * Holds one dot ImageView per item, rebuilt by init.
	 */
	private LinearLayout llDotContainer;
	/**
	 * Null until init runs with at least one item, which is why touch and attach handling check it
	 * before starting the timer.
	 */
	private ViewPager viewPager;

	private Context context;

	private int interval = 10; // 轮播时间,单位:秒
	private boolean autoPlay = true; // 是否自动播放

	private List<PageItem> itemList = new ArrayList<PageItem>();
	private float ratio = 0;
	/**
	 * Screen density, used to turn dot sizes in dp into pixels.
	 */
	private float density;
	
	/** 记录当前页面 */
	private int currentItem = 0;
	/** 定时任务，用于自动轮播 */
	private ScheduledExecutorService scheduledExecutorService;

	public ImageSlideView(Context context) {
		this(context, null);
	}

	public ImageSlideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.ImageSlideView);
			// Ratio of width to height. 0 turns off ratio sizing in onMeasure.
			ratio = typedArray.getFloat(R.styleable.ImageSlideView_ratio, 0);
			typedArray.recycle();
		}

		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metric);
		density = metric.density;

		if (attrs != null) {
			// Looked up with a null namespace, unlike ratio, which comes from the styleable; the
			// defaults are on and 10 seconds.
			autoPlay = attrs.getAttributeBooleanValue(null, "autoPlay", true);
			interval = attrs.getAttributeIntValue(null, "interval", 10);
		}

		// Inflated with attach to root set, so findViewById on this view finds the dot container
		// and the pager.
		LayoutInflater.from(context).inflate(R.layout.view_image_slide, this,
				true);

		llDotContainer = (LinearLayout) findViewById(R.id.dot_container);
	}

	/** 开始轮播图切换 */
	private void startPlay() {
		// Each call stops the previous executor and creates a new one, so only one timer advances
		// pages.
		stopPlay();
		// The first switch comes after one full interval, not immediately.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔interval秒切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(),
				interval, interval, TimeUnit.SECONDS);
	}

	/** 停止轮播图切换 */
	private void stopPlay() {
		// shutdown keeps further scheduled runs from starting; the stopped executor stays in the
		// field until startPlay replaces it.
		if (scheduledExecutorService != null
				&& !scheduledExecutorService.isShutdown())
			scheduledExecutorService.shutdown();
	}

	/**
	 * 初始化图片轮播滚动条
	 */
	public void init(Context context) {
		// Must be called after the items are added; with no items nothing is built and no timer
		// starts. Calling it again rebuilds the dots, sets a new adapter and restarts the timer.
		if (!itemList.isEmpty()) {
			llDotContainer.removeAllViews();
			
			for (PageItem pi : itemList) {
				addDot(pi);
			}
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.setFocusable(true);
			// The start page is a multiple of the item count, so it maps to item 0: with 3 items
			// it is 30000, and 30000 % 3 is 0.
			viewPager.setAdapter(new MyPagerAdapter());
			
			// 设置一个监听器，当ViewPager中的页面改变时调用
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			// 将当前ViewPager页面显示为第一个图片的位置
			viewPager.setCurrentItem(itemList.size()*10000, true);
			if (autoPlay)
				startPlay(); // 开始轮播效果
		}
	}

	/**
	 * 设置选中的第几个
	 * 
	 * @param index
	 */
	public void setCurrentPage(int index) {
		// Takes a raw pager position, which maps to an item by position modulo the item count; it
		// does nothing before init.
		if (viewPager != null) {
			viewPager.setCurrentItem(index, true);
		}
	}

	/**
	 * No dot exists for an item added after init until init runs again.
	 */
	public void addItem(PageItem pageItem) {
		itemList.add(pageItem);
	}

	public void clearItem() {
		itemList.clear();
	}

	/**
	 * 获取一个View
	 */
	private View getPage(PageItem pageItem) {
		// Any imageSource other than the three constants leaves the image empty.
		ImageView ivPage = new ImageView(context);
		ivPage.setScaleType(pageItem.scaleType);
		if (pageItem.imageSource == PageItem.SOURCE_RESOURCE)
			ivPage.setImageResource(pageItem.imageResId);
		else if (pageItem.imageSource == PageItem.SOURCE_HTTP)
			CherryUtils.loadHttpImage(pageItem.urlPath, ivPage, Integer.MAX_VALUE, true, null, -1, null);
		else if (pageItem.imageSource == PageItem.SOURCE_FILE)
			CherryUtils.loadFileImage(pageItem.urlPath, ivPage, Integer.MAX_VALUE, true, null, -1, null);

		return ivPage;
	}

	private void addDot(PageItem pageItem) {
		ImageView ivDot = new ImageView(context);
		// Dots are 8 dp square with 2 dp margins; at density 2.0 that is 16 by 16 pixels with
		// 4-pixel margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(8 * density), (int)(8 * density));
		int margin = (int)(2 * density);
		lp.setMargins(margin, margin, margin, margin);
		ivDot.setLayoutParams(lp);
		llDotContainer.addView(ivDot);
		// The item keeps its dot so that onPageSelected can recolour it.
		pageItem.ivDot = ivDot;
	}

	// 当ViewPager中页面的状态发生改变时调用
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Set to true once the pager starts settling and reset when a drag begins, so the idle
		 * case knows whether settling led there.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isAutoPlay = true;
				break;
			// If settling ends on page 0, the pager jumps back to the middle so swiping left can
			// go on.
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// 当前处于第0页，则跳回中间位置继续轮播
				if (viewPager.getCurrentItem() == 0 && isAutoPlay) {
					viewPager.setCurrentItem(itemList.size()*10000);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Keeping currentItem equal to the shown page makes the next timer tick advance from
			// where a swipe left off.
			currentItem = pos;
			// 显示当前所在的第几圆点被选中状态
			int realPosition = pos % itemList.size();
			for (int i = 0; i < itemList.size(); i++) {
				if (i == realPosition) // 设置当前页面
					itemList.get(realPosition).ivDot.setBackgroundResource(R.drawable.dot_black);
				else
					itemList.get(i).ivDot.setBackgroundResource(R.drawable.dot_white);
			}
		}

	}

	/** 执行轮播图切换任务 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread. It only posts a message, so the index is advanced and
			// setCurrentItem runs on the handler's thread.
			synchronized (viewPager) {
				// The message carries no data; the handler only reacts to its arrival.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/** 在主线程切换到当前页面 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler built with no Looper uses the looper of the thread that constructed the
			// view, so page changes run on that thread.
			super.handleMessage(msg);
			// The pre-increment moves the pager one page forward; onPageSelected then stores the
			// same value.
			viewPager.setCurrentItem(++currentItem, true);
		};
	};

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// An empty list gives no page, though the count stays Integer.MAX_VALUE.
			if (itemList.size() == 0)
				return null;
			int realPosition=position%itemList.size();
			final PageItem item = itemList.get(realPosition);
			// A new ImageView is made for each position, so an image loads again whenever its page
			// is rebuilt.
			View view = getPage(itemList.get(realPosition));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.getItemClickListener() != null)
						item.getItemClickListener().onItemClick(item);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// A huge count makes the pager seem endless, and positions are mapped back to items by
			// modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Describes one image: imageSource picks whether imageResId or urlPath is used, data is a
	 * caller payload that is not touched here, and addDot sets ivDot.
	 */
	public static class PageItem {
		public ImageView ivDot;
		
		public static final int SOURCE_RESOURCE = 1;
		public static final int SOURCE_HTTP = 2;
		public static final int SOURCE_FILE = 3;
		
		public int imageSource;
		public int imageResId; // 本地图片资源ID
		public String urlPath;
		public Object data;
		public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

		public PageItem(int imageSource, int imageResId, String urlPath, Object data) {
			this.imageSource = imageSource;
			this.imageResId = imageResId;
			this.urlPath = urlPath;
			this.data = data;
		}

		private PageItemClickListener itemClickListener;

		public PageItemClickListener getItemClickListener() {
			return itemClickListener;
		}

		public void setItemClickListener(
				PageItemClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
		}

		public static interface PageItemClickListener {
			public void onItemClick(PageItem view);
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * 如果没有提供宽或高的明确尺寸, 则按比例计算长宽值
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A size is rescaled only when one side is exact and the other is not; with an exact width
		// of 600 and ratio 1.5, the height becomes (int)(400 + 0.5) = 400. Padding is taken off
		// the exact side before scaling.
		int wm = MeasureSpec.getMode(widthMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();

		if (wm == MeasureSpec.EXACTLY && hm != MeasureSpec.EXACTLY
				&& ratio != 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					(int) (width / ratio + 0.5f), MeasureSpec.EXACTLY);
		}
		else if (wm != MeasureSpec.EXACTLY && hm == MeasureSpec.EXACTLY
				&& ratio != 0) {
			// With an exact height of 300 and ratio 2, the width becomes 600.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					(int) (height * ratio + 0.5f), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger down stops the timer. Lifting it starts a new one if auto-play is on and init has
		// built the pager; it waits a full interval before the first change.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopPlay();
			break;
		case MotionEvent.ACTION_UP:
			if (autoPlay && viewPager != null)
				startPlay();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching stops the timer, so attaching again starts it again.
		if (autoPlay && viewPager != null)
			startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so that no task posts to the handler after the view leaves the window.
		stopPlay();
		super.onDetachedFromWindow();
	}
}
