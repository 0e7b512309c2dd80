/*
 * Tests four custom views from the views package: ImageSlideView, SlidePanel, SlideView and
 * RightArrowButton. Each test gets a freshly set-up LoginActivity from open() and sizes its view
 * in one of two ways: by adding it to that activity's content, or by measuring and laying it out
 * directly with layout(). It then drives the view with drags, pager moves or waits, and checks
 * positions, states, dot drawables and what the listeners wrote into got. Slides are run to rest
 * by settle(), which steps the main looper clock and calls computeScroll.
 */
package com.renrinix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinix.AppTestBase;
import com.renrinix.R;
import com.renrinix.activitys.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The views no screen holds yet, built as inflation builds them (attributes, children, then
 * onFinishInflate) in an activity of the app, and driven by touches.
 */
public class ViewsTest extends AppTestBase {

	/**
	 * Replaced before every test by open(); views are built against it so they get its theme and
	 * resources.
	 */
	private Activity activity;
	/**
	 * What listeners report (page data, "open", "close"). JUnit 4 makes a new instance for each
	 * test method, so this starts empty in each test.
	 */
	private final List<Object> got = new ArrayList<>();

	@Before
	public void open() {
		// setup() takes the activity through create, start and resume, so it has a content area
		// that addContentView can use.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * EXACTLY specs force the view to width x height whatever its layout params say. This lets the
	 * SlideView rows be measured and placed at (0, 0) without being attached to a window.
	 */
	private static void layout(View v, int width, int height) {
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	/** Drags along x at y 20 and lets go. */
	private static void drag(View v, float... xs) {
		// Events go through dispatchTouchEvent, so a ViewGroup can intercept them as it would when
		// a parent delivers a touch.
		dragAlongX(v::dispatchTouchEvent, 20, 20, xs);
	}

	/** Runs the views' slide animations frame by frame until the condition holds. */
	private static void settle(BooleanSupplier settled, View... views) {
		// Each pass moves the looper clock 20 ms and then lets every given view take one animation
		// frame. 100 passes cover 2 s of simulated time; if the condition still fails after that,
		// the assertion below reports it.
		for (int i = 0; i < 100 && !settled.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (View v : views) v.computeScroll();
		}
		assertTrue("settled", settled.getAsBoolean());
	}

	/** Adds two children as a layout would (widths in px, -1 for match_parent); the caller then ends inflation. */
	private <T extends FrameLayout> T withChildren(T parent, int firstWidth, int secondWidth) {
		// The first child is index 0 and the second index 1; the tests read them back by these
		// indexes. Both fill the parent's height.
		parent.addView(new View(activity), new FrameLayout.LayoutParams(firstWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(new View(activity), new FrameLayout.LayoutParams(secondWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		return parent;
	}

	@Test
	public void imageSlideViewSizesByRatioShowsDotsPagesEndlesslyAndPlaysItself() {
		// The ratio works out as width over height: with the 300 px width given below, 300 / 1.5
		// gives the 200 px height that is asserted.
		ImageSlideView slide = new ImageSlideView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1.5").build());
		for (int i = 0; i < 3; i++) {
			// Each page comes from a drawable resource and carries its index as data ("p0", "p1",
			// "p2"). A click stores that data in got.
			ImageSlideView.PageItem item = new ImageSlideView.PageItem(ImageSlideView.PageItem.SOURCE_RESOURCE, R.drawable.dot_black, null, "p" + i);
			item.setItemClickListener(page -> got.add(page.data));
			slide.addItem(item);
		}
		slide.init(activity);
		// A WRAP_CONTENT height leaves the height to the view's own measuring, where the ratio
		// applies.
		activity.addContentView(slide, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		idle();
		assertEquals(200, slide.getHeight());

		ViewPager pager = slide.findViewById(R.id.viewPager);
		LinearLayout dots = slide.findViewById(R.id.dot_container);
		assertEquals(3, dots.getChildCount());
		// The pager starts at 30000, and 30000 % 3 = 0 gives the first page. This is why dot 0 is
		// the black one before any move.
		assertEquals(30000, pager.getCurrentItem());
		assertEquals(R.drawable.dot_black, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Page 29999 is 29999 % 3 = 2. It is one step back from the start, yet it should show the
		// last page, so dot 2 turns black and dot 0 turns white.
		pager.setCurrentItem(29999);
		idle();
		assertEquals(R.drawable.dot_black, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_white, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		((View) pager.getAdapter().instantiateItem(pager, 29999)).performClick();
		assertEquals(List.of("p2"), got);

		// auto-play: the next page after the default interval of 10 s
		waitFor(() -> pager.getCurrentItem() == 30000);
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** Three pages turning every second, or not: autoPlay and interval are read without a namespace, which the builder cannot write. */
	private ImageSlideView slideShow(boolean autoPlay) {
		// The constructor has already run, so the fields are written by reflection before the
		// items are added and before init.
		ImageSlideView slide = new ImageSlideView(activity);
		ReflectionHelpers.setField(slide, "autoPlay", autoPlay);
		ReflectionHelpers.setField(slide, "interval", 1);
		for (int i = 0; i < 3; i++) slide.addItem(new ImageSlideView.PageItem(ImageSlideView.PageItem.SOURCE_RESOURCE, R.drawable.dot_black, null, null));
		slide.init(activity);
		// A fixed 300 x 200 size, so no ratio is involved.
		activity.addContentView(slide, new ViewGroup.LayoutParams(300, 200));
		return slide;
	}

	@Test
	public void imageSlideViewRunsOneTimerOnlyWhenOnAndAttached() throws InterruptedException {
		ImageSlideView off = slideShow(false);
		drag(off, 20); // a touch with auto-play off
		ImageSlideView on = slideShow(true);
		// Calling init a second time must not add a second timer. After 1.5 s, one turn gives
		// 30001; two timers would give 30002.
		on.init(activity); // init again while it plays
		ViewPager offPager = off.findViewById(R.id.viewPager), onPager = on.findViewById(R.id.viewPager);
		// The wait runs in real time before idle(), unlike settle, which only moves the looper
		// clock.
		Thread.sleep(1500); idle();
		assertEquals(30000, offPager.getCurrentItem());
		assertEquals(30001, onPager.getCurrentItem());

		ViewGroup parent = (ViewGroup) on.getParent();
		// While detached, no turn happens: the pager is still at 30001 after another 1.5 s.
		parent.removeView(on); // detached, as when its screen closes
		Thread.sleep(1500); idle();
		assertEquals(30001, onPager.getCurrentItem());
		// Attaching again restarts turning, so the pager reaches 30002.
		parent.addView(on); // attached again
		Thread.sleep(1500); idle();
		assertEquals(30002, onPager.getCurrentItem());
		// Detaching again stops the timer, as the check at 131 shows, so no timer keeps running
		// after the test.
		parent.removeView(on);
	}

	@Test
	public void slidePanelOpensAndClosesByDraggingAndByATapOnTheMainPane() {
		// The first child is 200 px wide and the second is match_parent. An open panel therefore
		// moves the main pane's left edge to 200.
		SlidePanel panel = withChildren(new SlidePanel(activity, Robolectric.buildAttributeSet().build()), 200, -1);
		// Called only now, once both children are in place, as inflation would do after adding
		// children.
		panel.onFinishInflate();
		panel.setPanelStateChangeListener(new SlidePanel.PanelStateChangeListener() {
			@Override public void onClose() { got.add("close"); }
			@Override public void onOpen() { got.add("open"); }
			@Override public void onMoving(float percent) { }
		});
		// The 50 px top margin puts the panel below the top of the content area. The drags are
		// still in the panel's own coordinates.
		FrameLayout.LayoutParams belowABar = new FrameLayout.LayoutParams(480, 300);
		belowABar.topMargin = 50;
		activity.addContentView(panel, belowABar);
		idle();
		View main = panel.getMainContent();
		// A 160 px drag to the right, from 20 to 180. The panel then opens to 200, the first
		// child's width, rather than stopping where the finger stopped.
		drag(panel, 20, 60, 120, 180);
		settle(() -> main.getLeft() == 200, panel);
		assertTrue(panel.isOpen());
		// A drag to the left, from 300 to 140, over the open main pane. It closes the pane back to
		// 0.
		drag(panel, 300, 260, 200, 140);
		settle(() -> main.getLeft() == 0, panel);
		assertFalse(panel.isOpen());

		// opened from code, it closes on a tap near the top of the main pane, which has clickable content
		main.setClickable(true);
		panel.open();
		settle(panel::isOpen, panel);
		panel.computeScroll(); // the frame after the slide's last lets the drag helper rest, as before a later tap
		idle();
		// One point at x 300 and y 20 (a tap). This lands inside the open main pane, which starts
		// at 200.
		drag(panel, 300);
		settle(() -> main.getLeft() == 0, panel);
		// Each opening and closing, whether by drag, by code or by tap, reports exactly once and
		// in order.
		assertEquals(List.of("open", "close", "open", "close"), got);
	}

	@Test
	public void slideViewRevealsRightViewOneRowAtATime() {
		// The middle child fills the row, and the right child is 150 px wide.
		SlideView row1 = withChildren(new SlideView(activity, Robolectric.buildAttributeSet().build()), -1, 150);
		SlideView row2 = withChildren(new SlideView(activity, Robolectric.buildAttributeSet().build()), -1, 150);
		row1.onFinishInflate();
		row2.onFinishInflate();
		layout(row1, 480, 60);
		layout(row2, 480, 60);
		View middle1 = row1.getChildAt(0), middle2 = row2.getChildAt(0);
		// Dragging 150 px to the left, from 400 to 250, should open the row so the middle is at
		// -150.
		drag(row1, 400, 350, 300, 250);
		settle(() -> middle1.getLeft() == -150, row1);
		assertEquals(SlideView.OPEN, row1.getStatus());
		// When open, the right view starts at 480 - 150 = 330, next to the moved middle.
		assertEquals(330, row1.getChildAt(1).getLeft());

		drag(row2, 400, 350, 300, 250);
		// Opening row2 should also slide row1 shut, so frames run for both rows and both left
		// edges are checked.
		settle(() -> middle2.getLeft() == -150 && middle1.getLeft() == 0, row1, row2);
		assertEquals(SlideView.OPEN, row2.getStatus());
		assertEquals(SlideView.CLOSE, row1.getStatus());
		// When closed, the right view sits at 480, just past the row's right edge.
		assertEquals(480, row1.getChildAt(1).getLeft());
	}

	@Test
	public void rightArrowButtonTakesItsElevenAttributes() {
		// Sizes are given in px, so the values read back equal the numbers given here.
		RightArrowButton button = new RightArrowButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.image, "@drawable/icon_finshed")
				.addAttribute(R.attr.imageWidth, "20px")
				.addAttribute(R.attr.imageHeight, "10px")
				.addAttribute(R.attr.showEdge, "true")
				.addAttribute(R.attr.edgeColor, "#ff0000ff")
				.addAttribute(R.attr.text, "防治靶标")
				.addAttribute(R.attr.textColor, "#ff112233")
				.addAttribute(R.attr.textSize, "18px")
				.addAttribute(R.attr.hint, "3项")
				.addAttribute(R.attr.hintColor, "#ff445566")
				.addAttribute(R.attr.hintSize, "11px")
				.build());
		// The four children are two edge views coloured with edgeColor (showEdge is true), then
		// the left group and then the right group.
		assertTrue(button.isClickable());
		assertEquals(4, button.getChildCount());
		assertEquals(0xff0000ff, ((ColorDrawable) button.getChildAt(0).getBackground()).getColor());
		assertEquals(0xff0000ff, ((ColorDrawable) button.getChildAt(1).getBackground()).getColor());

		LinearLayout left = (LinearLayout) button.getChildAt(2);
		ImageView image = (ImageView) left.getChildAt(0);
		assertEquals(R.drawable.icon_finshed, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(20, image.getLayoutParams().width);
		assertEquals(10, image.getLayoutParams().height);
		assertText("防治靶标", 0xff112233, 18, (TextView) left.getChildAt(1));

		LinearLayout right = (LinearLayout) button.getChildAt(3);
		assertText("3项", 0xff445566, 11, (TextView) right.getChildAt(0));
		// This arrow drawable is not set by any attribute, so it is the view's fixed arrow.
		assertEquals(R.drawable.arrow_right_gray, shadowOf(((ImageView) right.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * getTextSize returns px. The 0.01 tolerance is there because the size is compared as a float.
	 */
	private static void assertText(String text, int color, float px, TextView view) {
		assertEquals(text, view.getText().toString());
		assertEquals(color, view.getCurrentTextColor());
		assertEquals(px, view.getTextSize(), 0.01f);
	}
}
