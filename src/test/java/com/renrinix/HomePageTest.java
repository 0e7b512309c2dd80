/*
 * Signs in through the base-class helpers, then checks five areas: the home page's customer card,
 * the customer picker's paging and search, the monthly plan screen, the layout images and the
 * image viewer. Activities started from the home page are taken from the shadow's started-intent
 * queue and built with that intent. Server answers arrive asynchronously and are awaited with
 * waitFor conditions. Config's customer is static and outlives a test, so tests either wait for a
 * specific customer id or set it to null first. Swipes are touch events made with dragAlongX over
 * evenSteps.
 */
package com.renrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bm.library.PhotoView;
import com.renrinix.activitys.CmPlanActivity;
import com.renrinix.activitys.MainActivity;
import com.renrinix.activitys.SelectCustomerActivity;
import com.renrinix.activitys.ViewImage;
import com.renrinix.config.Config;
import com.renrinix.fragments.FragmentIndexs;
import com.renrinix.http.HttpNetClient;
import com.renrinix.pulltorefresh.PullToRefreshListView;
import com.renrinix.utils.UtilsDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.LongFunction;

/** Home page, customer picker, monthly plan, layout images and the image viewer. */
public class HomePageTest extends AppTestBase {

	/**
	 * Finds the FragmentIndexs page among main's pages through the base helper.
	 */
	private static View home(MainActivity main) {
		return pageView(main, FragmentIndexs.class);
	}

	/** A finger dragged horizontally across the view, from fromX to toX, once earlier scrolling has settled. */
	private static void swipe(View v, float fromX, float toX) {
		// Letting a second of main-looper time pass lets an earlier scroll or page settle finish,
		// so the new drag starts from rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The drag runs at the view's mid-height in ten even steps from fromX to toX, each
		// dispatched straight to the view.
		dragAlongX(v::dispatchTouchEvent, 20, v.getHeight() / 2f, evenSteps(fromX, toX, 10));
		waitFor(() -> true);
	}

	/**
	 * Scans every broadcast sent so far, so a true result may come from any earlier point in the
	 * test.
	 */
	private static boolean sentChangeCustomer() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.renriNix.ChangeCustomer".equals(i.getAction())) return true;
		return false;
	}

	/** Names in the picker's list, in order. */
	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<>();
		// Reads adapter items rather than visible rows, so entries scrolled out of view are
		// counted too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(((JSONObject) lv.getAdapter().getItem(i)).getString("name"));
		return l;
	}

	@Test
	public void employeeCustomerShowsAtOnceAndUnlocksPaging() {
		// This account's customer arrives without picking: the card fills and the picker row stays
		// GONE.
		MainActivity main = signIn("zhangwei", "123456");
		View home = home(main);
		waitFor(() -> home.findViewById(R.id.ll_customer_info).getVisibility() == View.VISIBLE);
		assertEquals("恒丰食品有限公司", text(home, R.id.tv_customer_name));
		assertEquals("王建国", text(home, R.id.tv_connector));
		assertEquals("13805712301", text(home, R.id.tv_connect_tel));
		assertEquals("C001", text(home, R.id.tv_customer_number));
		assertEquals("HT-2025-001", text(home, R.id.tv_contract_number));
		assertEquals("江州市人民路10号", text(home, R.id.tv_customer_address));
		assertEquals("2025-01-01", text(home, R.id.tv_start_time));
		assertEquals("2027-01-28", text(home, R.id.tv_end_time));
		assertEquals("3%", text(home, R.id.tv_ilt_change_rate));
		assertEquals("90%", text(home, R.id.tv_effect_review_rate));
		assertEquals(View.GONE, home.findViewById(R.id.ll_select_customer).getVisibility());
		assertEquals(101L, Config.getCustomerObj().getLongValue("id"));
		assertTrue(sentChangeCustomer());
		ViewPager vp = main.findViewById(R.id.vp_main);
		// A leftward drag from x 300 to 40 reaches page 1 only once a customer is set; the
		// no-customer test shows the same drag staying on page 0.
		swipe(vp, 300, 40);
		assertEquals(1, vp.getCurrentItem());
	}

	@Test
	public void homePageClosedBeforeItsCustomerArrivesDropsTheAnswer() throws InterruptedException {
		logIn("zhangwei", "123456");
		Config.setCustomerObj(null); // static: a customer of an earlier test may still be held
		synchronized (HttpNetClient.class) { // the customer request waits until the screen is gone
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		// 100 rounds of 10 ms sleep plus idling give the held-back answer about a second to arrive
		// and be handled; a null customer afterwards shows it was dropped.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNull(Config.getCustomerObj());
	}

	@Test
	public void pickedCustomerShowsOnHomePageAndItsEmptyAlbumGivesToast() {
		// This account has no customer of its own, so the picker row shows, the card is hidden and
		// paging is locked.
		MainActivity main = signIn("lina", "654321");
		View home = home(main);
		ViewPager vp = main.findViewById(R.id.vp_main);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_select_customer).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ll_customer_info).getVisibility());
		swipe(vp, 300, 40);
		assertEquals(0, vp.getCurrentItem());

		home.findViewById(R.id.ll_select_customer).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		SelectCustomerActivity picker = Robolectric.buildActivity(SelectCustomerActivity.class, pick).setup().get();
		ListView lv = ((PullToRefreshListView) picker.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		// The first page holds ten customers.
		waitFor(() -> lv.getAdapter().getCount() == 10);
		((EditText) picker.findViewById(R.id.et_query_str)).setText("乳业");
		picker.findViewById(R.id.btn_search).performClick();
		waitFor(() -> names(lv).equals(List.of("东方乳业加工厂")));
		// Clicking the row view picks the customer and finishes the picker with a result.
		lv.getChildAt(0).performClick();
		assertTrue(picker.isFinishing());
		// The picker and main were built separately, so the picker's result code and intent are
		// handed to main by hand.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("东方乳业加工厂", text(home, R.id.tv_customer_name));
		assertEquals("C002", text(home, R.id.tv_customer_number));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_customer_info).getVisibility());
		assertEquals(102L, Config.getCustomerObj().getLongValue("id"));
		assertTrue(sentChangeCustomer());
		swipe(vp, 300, 40);
		assertEquals(1, vp.getCurrentItem());

		home.findViewById(R.id.ll_layout_image).performClick();
		// This customer has no layout images, so a toast appears instead of a started viewer.
		waitFor(() -> "暂无布局图".equals(lastToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pickerPagesUntilShortPageAndSearchRestartsAtPageOne() {
		MainActivity main = signIn("lina", "654321");
		home(main).findViewById(R.id.ll_select_customer).performClick();
		SelectCustomerActivity picker = openNext(main, SelectCustomerActivity.class);
		ListView lv = ((PullToRefreshListView) picker.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 10);
		// a load that fails is asked for again, not skipped
		String server = Renrinix.getSetting().getString("server", null);
		// Nothing listens at this address, so the next page request fails and shows the network
		// error toast.
		Renrinix.setSetting("server", "http://127.0.0.1:1/");
		// Showing the last row reaches the list end, which asks for the next page.
		lv.setSelection(9);
		waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
		Renrinix.setSetting("server", server);
		// Leaving the end and coming back raises a new end-reached. With the server setting
		// restored, page two is fetched again instead of skipped, which takes the count from 10 to
		// 20.
		lv.setSelection(0);
		idle();
		lv.setSelection(9);
		waitFor(() -> lv.getAdapter().getCount() > 10);
		assertEquals(20, lv.getAdapter().getCount());
		lv.setSelection(19);
		// The third page has only three customers (20 + 3 = 23); a page shorter than ten ends
		// paging.
		waitFor(() -> lv.getAdapter().getCount() == 23);
		assertEquals("同心超市", names(lv).get(22));
		// The short page ended paging: reaching the end again sends no request.
		Object lastDialog = ShadowDialog.getLatestDialog();
		lv.setSelection(22);
		waitFor(() -> true);
		// Every request shows a loading dialog, so an unchanged latest dialog means no request was
		// sent.
		assertSame(lastDialog, ShadowDialog.getLatestDialog());

		EditText query = picker.findViewById(R.id.et_query_str);
		query.setText("仓");
		picker.findViewById(R.id.btn_search).performClick();
		// A search replaces the list with matches from page one instead of appending to the 23
		// rows.
		waitFor(() -> names(lv).equals(List.of("金禾粮油仓储中心", "远航港口仓库")));
		query.setText("没有这个客户");
		picker.findViewById(R.id.btn_search).performClick();
		// An empty result still leaves the loading dialog dismissed and the list with no rows.
		waitFor(() -> lv.getAdapter().isEmpty() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, lv.getChildCount());
	}

	/** The plan's rows as "method: date status icon" of each task, for the option chosen. */
	private static List<String> planRows(Activity plan) {
		List<String> l = new ArrayList<>();
		ViewGroup rows = plan.findViewById(R.id.ll_plans_view);
		for (int r = 0; r < rows.getChildCount(); r++) {
			StringBuilder sb = new StringBuilder(text(rows.getChildAt(r), R.id.tv_optionname)).append(':');
			ViewGroup tasks = rows.getChildAt(r).findViewById(R.id.fl_plans);
			for (int t = 0; t < tasks.getChildCount(); t++) {
				View task = tasks.getChildAt(t);
				// The icon is named through the resource id it was created from, so the text holds
				// an entry name such as icon_unstart.
				int icon = shadowOf(((ImageView) task.findViewById(R.id.iv_plan_child_item)).getDrawable()).getCreatedFromResId();
				sb.append(' ').append(text(task, R.id.tv_plan_child_date)).append(' ').append(text(task, R.id.tv_plan_child_status))
						.append(' ').append(plan.getResources().getResourceEntryName(icon));
			}
			l.add(sb.toString());
		}
		return l;
	}

	private static List<String> options(Activity plan) {
		return texts(plan.findViewById(R.id.fl_data_types));
	}

	@Test
	public void monthlyPlanListsEachTargetsMethodsWithStatusesAndClosesOnEdgeSwipe() {
		MainActivity main = signIn("zhangwei", "123456");
		View home = home(main);
		waitFor(() -> Config.getCustomerObj() != null && Config.getCustomerObj().getLongValue("id") == 101);
		home.findViewById(R.id.ll_layout_cm_plan).performClick();
		CmPlanActivity plan = openNext(main, CmPlanActivity.class);
		ViewGroup fl = plan.findViewById(R.id.fl_data_types);
		waitFor(() -> fl.getChildCount() > 0);
		Calendar c = Calendar.getInstance();
		// Plan dates use the current month, 1-based and zero-padded: Calendar.MONTH 0 gives "01-".
		String mm = String.format("%02d-", c.get(Calendar.MONTH) + 1);
		assertEquals(List.of("鼠类", "蟑螂", "飞虫"), options(plan));
		assertEquals(View.GONE, plan.findViewById(R.id.rl_month_views).getVisibility());

		fl.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, plan.findViewById(R.id.rl_month_views).getVisibility());
		// The header is the month name from UtilsDate.mMonths at the 0-based month, three spaces,
		// then the year.
		assertEquals(UtilsDate.mMonths[c.get(Calendar.MONTH)] + "   " + c.get(Calendar.YEAR), text(plan.getWindow().getDecorView(), R.id.tv_y_m));
		assertEquals(List.of("鼠饵站监测: " + mm + "08 未开始 icon_unstart", "灭鼠投药: " + mm + "10 未开始 icon_unstart"), planRows(plan));
		fl.getChildAt(1).performClick();
		assertEquals(List.of("蟑螂诱捕监测: " + mm + "12 未开始 icon_unstart", "蟑螂胶饵施药: " + mm + "12 待确认 icon_unconfirm"), planRows(plan));
		fl.getChildAt(2).performClick();
		assertEquals(List.of("灭蝇灯监测: " + mm + "15 进行中 icon_oning"), planRows(plan));

		View content = plan.findViewById(android.R.id.content);
		// A drag starting 30% across does not close the screen; the next, starting 2 px from the
		// left edge, does.
		swipe(content, content.getWidth() * 0.3f, content.getWidth() * 0.9f);
		assertFalse(plan.isFinishing());
		swipe(content, 2, content.getWidth() * 0.6f);
		assertTrue(plan.isFinishing());
	}

	/** Rows of one target or method need not be adjacent, and a method may have several tasks. */
	@Test
	public void planGroupsRowsByTargetAndMethodInAnyOrder() throws Exception {
		// With no static customer, creating the screen sends no request, so the only rows are the
		// ones fed in below.
		Config.setCustomerObj(null);
		CmPlanActivity plan = Robolectric.buildActivity(CmPlanActivity.class).setup().get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no customer: no request, no loading left up
		JSONArray rows = JSON.parseArray("[{targetId:1,targetName:'鼠类',methodId:11,methodName:'监测',status:'0',planTime:1700000000000},"
				+ "{targetId:2,targetName:'蟑螂',methodId:21,methodName:'诱捕',status:'3',planTime:1700000000000,finishTime:1701000000000},"
				+ "{targetId:1,targetName:'鼠类',methodId:12,methodName:'投药',status:'1',planTime:1700100000000},"
				+ "{targetId:1,targetName:'鼠类',methodId:11,methodName:'监测',status:'2',planTime:1700200000000}]");
		// Both methods are private and are reached by reflection, so renaming them or changing
		// their parameters breaks this test; adjustData must run before addOptions builds the
		// buttons.
		Method adjust = CmPlanActivity.class.getDeclaredMethod("adjustData", JSONArray.class);
		Method addOptions = CmPlanActivity.class.getDeclaredMethod("addOptions");
		adjust.setAccessible(true);
		addOptions.setAccessible(true);
		adjust.invoke(plan, rows);
		addOptions.invoke(plan);
		// Targets appear once each, in order of first appearance, although targetId 1 occurs three
		// times.
		assertEquals(List.of("鼠类", "蟑螂"), options(plan));
		ViewGroup fl = plan.findViewById(R.id.fl_data_types);
		fl.getChildAt(0).performClick();
		// Expected days use the same UtilsDate formatting, so they follow the JVM's time zone
		// instead of fixed strings.
		LongFunction<String> day = ms -> UtilsDate.getString(new Date(ms), "MM-dd");
		// Method 11's two rows are split by another row yet merge into one row with two tasks in
		// input order; status '0' shows 未开始, '2' 待确认 and '1' 进行中.
		assertEquals(List.of("监测: " + day.apply(1700000000000L) + " 未开始 icon_unstart " + day.apply(1700200000000L) + " 待确认 icon_unconfirm",
				"投药: " + day.apply(1700100000000L) + " 进行中 icon_oning"), planRows(plan));
		fl.getChildAt(1).performClick();
		// A reported task shows its finish time.
		assertEquals(List.of("诱捕: " + day.apply(1701000000000L) + " 已完成 icon_finshed"), planRows(plan));
	}

	/** Whether every page the viewer holds is a PhotoView showing a decoded image of that width. */
	private static boolean decoded(ViewImage viewer, int width) {
		ViewGroup vp = viewer.findViewById(R.id.vp);
		for (int i = 0; i < vp.getChildCount(); i++) {
			PhotoView pv = (PhotoView) vp.getChildAt(i);
			// A page that is not yet decoded, or is decoded at another width, fails the check.
			if (!(pv.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) pv.getDrawable()).getBitmap().getWidth() != width) return false;
		}
		// An empty pager gives false, so waiting does not pass before any page exists.
		return vp.getChildCount() > 0;
	}

	@Test
	public void layoutImagesOpenInViewerThatPagesWithinBounds() {
		MainActivity main = signIn("zhangwei", "123456");
		View home = home(main);
		waitFor(() -> Config.getCustomerObj() != null && Config.getCustomerObj().getLongValue("id") == 101);
		home.findViewById(R.id.ll_layout_image).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ViewImage viewer = openNext(main, ViewImage.class);
		assertEquals("布局图", viewer.getTitle().toString());
		View root = viewer.getWindow().getDecorView();
		assertEquals("1/3", text(root, R.id.text));
		// The server's layout images decode to a width of 160.
		waitFor(() -> decoded(viewer, 160));

		// Prev on the first page stays at 1/3, just as next on the last page stays at 3/3.
		root.findViewById(R.id.btn_prev).performClick();
		assertEquals("1/3", text(root, R.id.text));
		root.findViewById(R.id.btn_next).performClick();
		assertEquals("2/3", text(root, R.id.text));
		View vp = viewer.findViewById(R.id.vp);
		// A right-to-left drag moves forward one page, from 2/3 to 3/3.
		swipe(vp, vp.getWidth() - 20, 20);
		assertEquals("3/3", text(root, R.id.text));
		assertEquals(2, ((ViewPager) vp).getCurrentItem());
		root.findViewById(R.id.btn_next).performClick();
		assertEquals("3/3", text(root, R.id.text));
		waitFor(() -> decoded(viewer, 160));
		root.findViewById(R.id.btn_prev).performClick();
		assertEquals("2/3", text(root, R.id.text));
	}

	@Test
	public void viewerOpensOneLocalFile() throws Exception {
		// Writes a 64×48 red image to a temp path through the base helper.
		File file = writeImage(File.createTempFile("photo", ".png").getPath(), 64, 48, Color.RED);
		ViewImage viewer = Robolectric.buildActivity(ViewImage.class,
				new Intent().putExtra("imageFile", file.getPath())).setup().get();
		View root = viewer.getWindow().getDecorView();
		assertEquals("1/1", text(root, R.id.text));
		waitFor(() -> decoded(viewer, 64));
		PhotoView pv = (PhotoView) ((ViewGroup) viewer.findViewById(R.id.vp)).getChildAt(0);
		// The pixel check proves the file's content was decoded, not only its size.
		assertEquals(Color.RED, ((BitmapDrawable) pv.getDrawable()).getBitmap().getPixel(10, 10));
		root.findViewById(R.id.btn_next).performClick();
		assertEquals("1/1", text(root, R.id.text));
	}
}
