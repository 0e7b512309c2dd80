/*
 * Pages through one or more zoomable images, showing a position counter, a per-image description
 * and previous/next buttons. Intent extras choose the content: either a single imageFile path, or
 * a serialized images list with a start index. A non-empty title keeps the window's title bar, and
 * hideNavi hides the navigation bar. imageIndex is shared by the page-change listener and the
 * buttons so the pager, counter and description stay in step.
 */
package com.renrinix.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.renrinix.R;
import com.renrinix.base.BaseActivity;
import com.renrinix.beans.ViewImageBean;
import com.renrinix.config.Config;
import com.renrinix.utils.CherryUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ViewImage extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlNavi;
	private Button btnPrev;
	private Button btnNext;
	private TextView tvText;
	private TextView tvDescription;
	private ViewPager vp;

	private ArrayList<ViewImageBean> images = new ArrayList<ViewImageBean>();
	private int imageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setEnableFastClickCheck(false);

		String title = getIntent().getStringExtra("title");
		// The title bar must be removed before super.onCreate and setContentView, since Android
		// rejects feature requests once content has been added.
		if (TextUtils.isEmpty(title)) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);

		initViews();
		initEvents();

		if (!TextUtils.isEmpty(title))
			setBaseTitle(title);

		// Without extras the pager gets no adapter and the counter stays empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean hideNavi = bundle.getBoolean("hideNavi", false);
			if (hideNavi)
				rlNavi.setVisibility(View.GONE);

			String imageFile = bundle.getString("imageFile");
			if (!TextUtils.isEmpty(imageFile)) {
				// A single file is shown with an empty description at index 0.
				ViewImageBean vib = new ViewImageBean(imageFile, "");
				images.add(vib);
				imageIndex = 0;
			} else {
				images = (ArrayList<ViewImageBean>) bundle
						.getSerializable("images");
				imageIndex = bundle.getInt("index", 0);
			}

			// 15 dp converted to pixels; at density 2.0 this gives a 30-pixel gap between pages.
			int margin = (int) (15 * getResources().getDisplayMetrics().density);

			vp.setPageMargin(margin);
			vp.setAdapter(new ViewImagePagerAdapter(this, images));
			vp.setCurrentItem(imageIndex);
			// The counter is one-based: index 0 of 3 images shows "1/3".
			tvText.setText((imageIndex + 1) + "/" + images.size());
			tvDescription.setText(images.get(imageIndex).getDescription());
			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Swipes update the shared index so the buttons continue from the page now
					// shown.
					imageIndex = position;
					tvText.setText((imageIndex + 1) + "/" + images.size());
					tvDescription
							.setText(images.get(position).getDescription());
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	@Override
	protected void initViews() {
		btnPrev = (Button) findViewById(R.id.btn_prev);
		btnNext = (Button) findViewById(R.id.btn_next);
		tvText = (TextView) findViewById(R.id.text);
		tvDescription = (TextView) findViewById(R.id.description);
		vp = (ViewPager) findViewById(R.id.vp);
		rlNavi = (RelativeLayout) findViewById(R.id.rl_navi);
	}

	@Override
	protected void initEvents() {
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Moves are clamped at both ends, so Next on the last image and Prev on the first do
		// nothing; the page-change listener then refreshes the counter and description.
		if (v == btnNext) {
			if (imageIndex < images.size()-1) {
				imageIndex++;
				vp.setCurrentItem(imageIndex);
			}
		} else if (v == btnPrev) {
			if (imageIndex > 0) {
				imageIndex--;
				vp.setCurrentItem(imageIndex);
			}
		}
	}

	/**
	 * Each page is its own image view, created on demand and removed when the pager discards it.
	 */
	private class ViewImagePagerAdapter extends PagerAdapter {
		private ArrayList<ViewImageBean> imageList;

		public ViewImagePagerAdapter(Context context,
				ArrayList<ViewImageBean> images) {
			this.imageList = images;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// enable() turns on zoom gestures for this page's image view.
			PhotoView iv = new PhotoView(ViewImage.this);
			iv.enable();
			ViewImageBean vib = images.get(position);

			container.addView(iv, 0);

			this.loadImage(vib, iv);

			return iv;
		}

		// Remote URLs are fetched over HTTP; anything else is treated as a local file path
		private void loadImage(ViewImageBean vib, ImageView iv) {
			// Lowercasing and trimming are only for the scheme test, so "HTTPS:" still matches;
			// the original URL string is what gets loaded.
			String url = vib.getUrl().toLowerCase().trim();
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// Both loaders receive the activity's task list, presumably so their loads are
				// tracked with the activity's other tasks.
				CherryUtils.loadHttpImage(vib.getUrl(), iv,
						Config.IMAGE_PIXELS_BIG, true, mAsyncTasks, -1, null);
			} else {
				CherryUtils.loadFileImage(vib.getUrl(), iv,
						Config.IMAGE_PIXELS_BIG, true, mAsyncTasks, -1, null);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view undoes the addView in instantiateItem, so discarded pages do not
			// pile up in the container.
			container.removeView((View) object);
		}
	}
}
