/*
 * Tests problem tracking on the main screen's third page and the screens it opens. It covers the
 * unclosed and closed lists with their paging and refresh, adding a problem with a deadline and
 * photos, the detail with its cancel and close actions, and adding from a scanned device. The list
 * helpers look views up through the main activity in the main field. list returns null and count
 * returns -1 while a list is not in the hierarchy, so waits can poll before the page exists. post
 * checks each server call's result code so setup failures surface early.
 */
package com.renrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrinix.activitys.DataCollectActivity;
import com.renrinix.activitys.MainActivity;
import com.renrinix.activitys.ProblemAddActivity;
import com.renrinix.activitys.ProblemDetail;
import com.renrinix.activitys.SelectCustomerActivity;
import com.renrinix.activitys.SelectImage;
import com.renrinix.activitys.ViewImage;
import com.renrinix.config.Config;
import com.renrinix.fragments.FragmentUnCloseProblem;
import com.renrinix.pulltorefresh.PullToRefreshListView;
import com.renrinix.utils.BucketHelper;
import com.renrinix.utils.UtilsDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Supplier;

/** Problem tracking: the unclosed and closed lists, adding a problem with photos, the detail. */
public class ProblemTrackTest extends AppTestBase {

	private MainActivity main;

	private ListView list(int id) {
		PullToRefreshListView p = (PullToRefreshListView) main.findViewById(id);
		// Null while the page holding the list has not been created, which lets count report -1
		// instead of throwing.
		return p == null ? null : p.getRefreshableView();
	}

	private int count(int id) {
		return list(id) == null ? -1 : list(id).getCount();
	}

	/** The row the list shows at a position. */
	private View row(int id, int position) {
		ListView lv = list(id);
		// A fresh row from the adapter, so rows outside the visible window can be read too.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The text of a view of a row, or null while the view is not shown. */
	private static String shownText(View v, int id) {
		TextView tv = (TextView) v.findViewById(id);
		// Hidden views give null, so a test can assert that a row has no status label.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	private View rowOf(int id, String description) {
		// A linear scan by description; null when no row matches, which the tests use to prove a
		// row has left a list.
		for (int i = 0; i < count(id); i++)
			if (description.equals(shownText(row(id, i), R.id.tv_description))) return row(id, i);
		return null;
	}

	/** ask, checking that the stand-in accepted it. */
	private static JSONObject post(String action, String... namesAndValues) {
		JSONObject answer = ask(action, namesAndValues);
		// The failure message is the whole answer, so a rejected call shows the server's reply.
		assertEquals(answer.toJSONString(), 0, answer.getIntValue("result"));
		return answer;
	}

	/** The stored problem the unclosed list of customer 101 starts with. */
	private static JSONObject newestUnclosedProblem() {
		// Takes the first row of a one-row first page of the unclosed list for customer 101.
		return post("problem/getUnclosedProblemList.action", "customerId", "101", "page", "1", "rows", "1").getJSONObject("data").getJSONArray("rows").getJSONObject(0);
	}

	/** Drags the list down from its top by 200 px and lets go. */
	private void pullDown(int id) {
		// The touch events go to the pull-to-refresh container, not its inner list, so its pull
		// header handles the drag.
		dragAlongY(main.findViewById(id)::dispatchTouchEvent, 20, 100, 10, 110, 210);
	}

	/** Scrolls the list to its last row; the footer shows while a next page loads. */
	private void scrollToEnd(int id) {
		list(id).setSelection(count(id) - 1);
		// Idling lets the load request triggered by the scroll run.
		idle();
	}

	private boolean loadingMore(int id) {
		ViewGroup p = (ViewGroup) main.findViewById(id);
		// The container's last child is its footer, which is visible while a next page loads.
		return p.getChildAt(p.getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	/** Pages the main screen: 0 home, 2 problem tracking. */
	private void page(int item) {
		((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(item);
	}

	/** zhangwei signs in; his customer is bound and the unclosed list shows its first page. */
	private void openProblems() {
		main = signIn("zhangwei", "123456");
		page(2);
		// The unclosed list loads its first page of ten once the page is shown.
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 10);
	}

	/** Taps a row and opens the detail it starts. */
	private ProblemDetail openDetail(int listId, String description) {
		tap(rowOf(listId, description));
		ProblemDetail detail = openNext(main, ProblemDetail.class);
		waitRunning(() -> ((TextView) detail.findViewById(R.id.tv_description)).getText().length() > 0);
		return detail;
	}

	/** Taps the detail's button, confirms, waits for its result and hands it back to the main screen. */
	private void confirmAndReturn(ProblemDetail detail, int buttonId) {
		tap(detail.findViewById(buttonId));
		// Tapping the button only opens a confirm dialog; the detail must stay open until it is
		// confirmed.
		assertFalse(detail.isFinishing());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnok));
		waitRunning(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The detail's own intent is the one the main screen started, so the result is delivered
		// as a reply to that request.
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	/** On the home page, picks a customer from the picker's list. */
	private void pickCustomer(int position) {
		page(0);
		tap(main.findViewById(R.id.ll_select_customer));
		Intent pick = shadowOf(main).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(SelectCustomerActivity.class, pick).setup().get();
		ListView lv = ((PullToRefreshListView) picker.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		// Waits until the picker holds the requested position, so getView does not go past its
		// rows.
		waitRunning(() -> lv.getCount() > position);
		tap(lv.getAdapter().getView(position, null, lv));
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void customerChangeShowsUnclosedListTabsSwitchAndRowsShowStatus() {
		main = signIn("lina", "654321");
		pickCustomer(0);
		page(2);
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 10);
		// The first customer starts with ten unclosed rows; the first row awaits rectification and
		// the second is rectified, each with its status label.
		assertEquals("绿化带靠近车间，杂草过高", shownText(row(R.id.ppr_unclose_problem, 0), R.id.tv_description));
		assertEquals("待整改", shownText(row(R.id.ppr_unclose_problem, 0), R.id.tv_item_status));
		assertEquals("已整改", shownText(row(R.id.ppr_unclose_problem, 1), R.id.tv_item_status));

		tap(main.findViewById(R.id.rb_pt_closed));
		waitRunning(() -> count(R.id.ppr_closed_problem) == 4);
		assertFalse(list(R.id.ppr_unclose_problem).isShown());
		// Closed rows carry no status label.
		assertNull(shownText(row(R.id.ppr_closed_problem, 0), R.id.tv_item_status));

		pickCustomer(1);
		page(2);
		// Changing customer reloads both lists, the second customer has two unclosed and no closed
		// problems, and the tab returns to unclosed.
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 2 && count(R.id.ppr_closed_problem) == 0);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_pt_unclose)).isChecked());
		assertTrue(list(R.id.ppr_unclose_problem).isShown());
		assertFalse(list(R.id.ppr_closed_problem).isShown());
		assertEquals("仓库门底缝过大", shownText(row(R.id.ppr_unclose_problem, 0), R.id.tv_description));
	}

	@Test
	public void listsPageByTenUntilAShortPageAndPullDownRefreshes() {
		openProblems();
		String[] added = new String[11];
		for (int i = 0; i < added.length; i++)
			added[i] = post("problem/addProblem.action", "jsonProblem", "{\"customerId\":101,\"description\":\"新问题" + i + "\"}").getString("data");
		// Nothing changes until the list is refreshed.
		assertEquals(10, count(R.id.ppr_unclose_problem));
		pullDown(R.id.ppr_unclose_problem);
		// Pulling down reloads page one: still ten rows, with the last problem added now on top.
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 10 && !loadingMore(R.id.ppr_unclose_problem));
		assertEquals("新问题10", shownText(row(R.id.ppr_unclose_problem, 0), R.id.tv_description));

		scrollToEnd(R.id.ppr_unclose_problem);
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 20);
		scrollToEnd(R.id.ppr_unclose_problem);
		// Pages of ten: 10, then 20, then 21, where a one-row third page is short and ends the
		// paging.
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 21 && !loadingMore(R.id.ppr_unclose_problem));
		assertEquals("生产车间北门门缝过大，鼠类可进入", shownText(row(R.id.ppr_unclose_problem, 20), R.id.tv_description));
		scrollToEnd(R.id.ppr_unclose_problem);
		// A further scroll must not start a load once a short page has arrived.
		assertFalse("a short page ends the paging", loadingMore(R.id.ppr_unclose_problem));

		// Cancelling the eleven adds them to the four closed problems: 15 rows, loaded as 10 and
		// then 5.
		for (String id : added) post("problem/cancelProblem.action", "problemId", id);
		tap(main.findViewById(R.id.rb_pt_closed));
		waitRunning(() -> count(R.id.ppr_closed_problem) == 10);
		scrollToEnd(R.id.ppr_closed_problem);
		waitRunning(() -> count(R.id.ppr_closed_problem) == 15 && !loadingMore(R.id.ppr_closed_problem));
		scrollToEnd(R.id.ppr_closed_problem);
		assertFalse(loadingMore(R.id.ppr_closed_problem));
		assertEquals("办公区天花板有缝隙", shownText(row(R.id.ppr_closed_problem, 14), R.id.tv_description));
	}

	private static File image(String path) throws Exception {
		// Writes a small 40x30 image to the given path, standing in for a photo.
		return writeImage(path, 40, 30, Color.BLACK);
	}

	@Test
	public void addNeedsDescriptionTakesDeadlineAndPhotosThenTheListShowsIt() throws Exception {
		openProblems();
		tap(main.findViewById(R.id.ib_add_more));
		Intent addIntent = shadowOf(main).getNextStartedActivity();
		ProblemAddActivity add = Robolectric.buildActivity(ProblemAddActivity.class, addIntent).setup().get();
		TextView limit = (TextView) add.findViewById(R.id.tv_limit_time);
		// The default deadline is three days after today, formatted by the app's date helper.
		assertEquals(UtilsDate.getDateStr(UtilsDate.addDate(new java.util.Date(), 3)), limit.getText().toString());
		tap(limit);
		AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dateDialog.findViewById(R.id.date)).updateDate(2030, 4, 6);
		tap(dateDialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("2030-05-06", limit.getText().toString());

		tap(add.findViewById(R.id.btn_submit));
		// An empty description is refused with a toast, and the screen stays open.
		assertEquals("请输入问题描述", lastToast());
		assertFalse(add.isFinishing());

		ViewGroup photos = (ViewGroup) add.findViewById(R.id.fl_photo_container);
		installMediaStore();
		tap(add.findViewById(R.id.btn_add_photo));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo));
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		image(Config.TAKE_PHOTO_TEMP_FILE);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// One photo plus the add button.
		assertEquals(2, photos.getChildCount());

		tap(add.findViewById(R.id.btn_add_photo));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_album));
		Intent album = shadowOf(add).getNextStartedActivity();
		assertEquals(SelectImage.class.getName(), album.getComponent().getClassName());
		// The album is limited to the eight-photo maximum minus the one camera photo, so 7.
		assertEquals(7, album.getIntExtra("maxSelect", 0));
		ArrayList<BucketHelper.ImageItem> picked = new ArrayList<>();
		for (int i = 0; i < 7; i++) picked.add(new BucketHelper.ImageItem(image(Config.DATA_PATH + "album" + i + ".jpg").getPath()));
		// The album's result is built by hand as an images list of ImageItem paths, the form the
		// screen reads back.
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("images", picked));
		// Eight photos plus the add button, which is hidden at the limit.
		assertEquals(9, photos.getChildCount());
		assertEquals(View.GONE, add.findViewById(R.id.btn_add_photo).getVisibility());

		tap(photos.getChildAt(0).findViewById(R.id.iv_photo));
		Intent view = shadowOf(add).getNextStartedActivity();
		assertEquals(ViewImage.class.getName(), view.getComponent().getClassName());
		// Local photos open the viewer with a file path rather than a list of images.
		assertTrue(new File(view.getStringExtra("imageFile")).exists());
		tap(photos.getChildAt(0).findViewById(R.id.btn_delete));
		// Deleting one leaves seven photos and brings the add button back.
		assertEquals(8, photos.getChildCount());
		assertEquals(View.VISIBLE, add.findViewById(R.id.btn_add_photo).getVisibility());

		((EditText) add.findViewById(R.id.et_description)).setText("冷库门密封条脱落");
		((EditText) add.findViewById(R.id.et_responsible)).setText("陈明");
		tap(add.findViewById(R.id.btn_submit));
		waitRunning(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// The result makes the unclosed list reload, with the new problem on top as awaiting
		// rectification.
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 10 && "冷库门密封条脱落".equals(shownText(row(R.id.ppr_unclose_problem, 0), R.id.tv_description)));
		assertEquals("待整改", shownText(row(R.id.ppr_unclose_problem, 0), R.id.tv_item_status));

		JSONObject stored = newestUnclosedProblem();
		assertEquals("陈明", stored.getString("responsible"));
		assertEquals("2030-05-06", UtilsDate.getDateStr(stored.getDate("limitTime")));
		// All seven photos left after the deletion are uploaded to the problem's before album.
		assertEquals(7, post("album/getOneAlbumWithImageList.action", "category", "problem", "dataId", stored.getString("id"), "albumName", "before")
				.getJSONObject("data").getJSONArray("imageList").size());
	}

	@Test
	public void detailShowsFieldsAndPhotosOffersOnlyWhatItsStatusAllowsAndSwipesBack() {
		openProblems();
		ProblemDetail detail = openDetail(R.id.ppr_unclose_problem, "垃圾站垃圾未及时清运");
		ViewGroup before = (ViewGroup) detail.findViewById(R.id.fl_photo_before);
		ViewGroup after = (ViewGroup) detail.findViewById(R.id.fl_photo_after);
		assertEquals("限期整改：垃圾站垃圾未及时清运", text(detail, R.id.tv_reform));
		assertEquals("加强日常巡查，定期清洁", text(detail, R.id.tv_precaution));
		assertEquals("陈明", text(detail, R.id.tv_responsible));
		assertEquals("2025-06-20", text(detail, R.id.tv_limit_time));
		// This problem has two before photos and one after photo; its status offers close but not
		// cancel.
		waitRunning(() -> before.getChildCount() == 2 && after.getChildCount() == 1);
		assertTrue(detail.findViewById(R.id.btn_close).isShown());
		assertFalse(detail.findViewById(R.id.btn_cancel).isShown());
		tap(before.getChildAt(1).findViewById(R.id.iv_photo));
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewImage.class.getName(), view.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) view.getSerializableExtra("images")).size());
		// The viewer gets the whole group of the tapped photo and that photo's index within it.
		assertEquals(1, view.getIntExtra("index", 0));
		tap(after.getChildAt(0).findViewById(R.id.iv_photo));
		assertEquals(1, ((ArrayList<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("images")).size());

		ProblemDetail bare = openDetail(R.id.ppr_unclose_problem, "员工餐厅后厨地漏无防虫网");
		View beforeRow = (View) bare.findViewById(R.id.fl_photo_before).getParent();
		View afterRow = (View) bare.findViewById(R.id.fl_photo_after).getParent();
		// With no photos, both photo rows are hidden, and this status offers cancel instead of
		// close.
		waitRunning(() -> beforeRow.getVisibility() == View.GONE && afterRow.getVisibility() == View.GONE);
		assertTrue(bare.findViewById(R.id.btn_cancel).isShown());
		assertFalse(bare.findViewById(R.id.btn_close).isShown());

		tap(main.findViewById(R.id.rb_pt_closed));
		waitRunning(() -> count(R.id.ppr_closed_problem) == 4);
		ProblemDetail closed = openDetail(R.id.ppr_closed_problem, "办公区天花板有缝隙");
		// A closed problem offers neither action.
		assertFalse(closed.findViewById(R.id.btn_cancel).isShown() || closed.findViewById(R.id.btn_close).isShown());
		dragAlongX(closed::dispatchTouchEvent, 50, 200, 2, 40, 120, 250); // from the left edge to the right
		// Swiping from the left edge to the right finishes the detail.
		assertTrue(closed.isFinishing());
	}

	@Test
	public void recreatedMainScreenKeepsOneUnclosedList() {
		signIn("zhangwei", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Counts unclosed-list fragments in the main screen's fragment manager, which restores
		// fragments from saved state on recreate.
		Supplier<Long> lists = () -> c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentUnCloseProblem).count();
		waitRunning(() -> lists.get() == 1);
		c.recreate();
		waitRunning(() -> c.get().findViewById(R.id.ll_customer_info).getVisibility() == View.VISIBLE);
		// Idling runs any pending fragment work before the count is taken.
		idle();
		assertEquals(1L, (long) lists.get());
	}

	@Test
	public void cancelFromToRectifyAndCloseFromRectifiedMoveTheRowToTheClosedList() {
		openProblems();
		// Loading the closed list first lets the count checks below see both lists change.
		tap(main.findViewById(R.id.rb_pt_closed));
		waitRunning(() -> count(R.id.ppr_closed_problem) == 4);
		tap(main.findViewById(R.id.rb_pt_unclose));

		confirmAndReturn(openDetail(R.id.ppr_unclose_problem, "绿化带靠近车间，杂草过高"), R.id.btn_cancel);
		// The cancelled row moves to the closed list: 10 becomes 9 and 4 becomes 5, and it appears
		// first there.
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 9 && count(R.id.ppr_closed_problem) == 5);
		assertNull(rowOf(R.id.ppr_unclose_problem, "绿化带靠近车间，杂草过高"));
		assertEquals("绿化带靠近车间，杂草过高", shownText(row(R.id.ppr_closed_problem, 0), R.id.tv_description));
		assertEquals(3, post("problem/getProblem.action", "problemId", "314").getJSONObject("data").getIntValue("status"));

		ProblemDetail rectified = openDetail(R.id.ppr_unclose_problem, "包装车间窗户纱网破损");
		waitRunning(() -> ((ViewGroup) rectified.findViewById(R.id.fl_photo_after)).getChildCount() == 1);
		confirmAndReturn(rectified, R.id.btn_close);
		assertEquals("关闭问题成功", lastToast());
		// its after photo is already in the server's album: it is not uploaded again
		assertEquals("开始上传照片...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_loading_dialog_text));
		// The closed row moves too: 9 becomes 8 and 5 becomes 6, and it is added as the last
		// closed row.
		waitRunning(() -> count(R.id.ppr_unclose_problem) == 8 && count(R.id.ppr_closed_problem) == 6);
		assertNull(rowOf(R.id.ppr_unclose_problem, "包装车间窗户纱网破损"));
		assertEquals("包装车间窗户纱网破损", shownText(row(R.id.ppr_closed_problem, 5), R.id.tv_description));
		assertEquals(2, post("problem/getProblem.action", "problemId", "307").getJSONObject("data").getIntValue("status"));

		// cancelled meanwhile elsewhere: the server's refusal shows and the detail stays
		ProblemDetail stale = openDetail(R.id.ppr_unclose_problem, "员工餐厅后厨地漏无防虫网");
		// Cancelled on the server after the detail opened, so the detail still offers cancel.
		post("problem/cancelProblem.action", "problemId", "303");
		tap(stale.findViewById(R.id.btn_cancel));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnok));
		waitRunning(() -> "只有待整改的问题可以撤销".equals(lastToast()));
		// The server's refusal is shown as a toast, and the detail stays open.
		assertFalse(stale.isFinishing());
	}

	@Test
	public void addFromAScannedDeviceStoresTheDevice() {
		openProblems();
		tap(main.findViewById(R.id.ib_common_scan_btn));
		Intent scan = shadowOf(main).getNextStartedActivity();
		// The scanner's result string is handed back as if the scan succeeded; the main screen
		// then opens the device's data collection screen.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "C001-SB-002"));
		Activity collect = openNext(main, DataCollectActivity.class);
		waitRunning(() -> "002".equals(text(collect, R.id.tv_device_number)));
		tap(collect.findViewById(R.id.btn_findProblem));
		ProblemAddActivity add = openNext(collect, ProblemAddActivity.class);
		((EditText) add.findViewById(R.id.et_description)).setText("鼠饵站盒盖丢失");
		tap(add.findViewById(R.id.btn_submit));
		waitRunning(add::isFinishing);
		JSONObject stored = newestUnclosedProblem();
		assertEquals("鼠饵站盒盖丢失", stored.getString("description"));
		// The stored problem carries the scanned device's id, passed on through the collection
		// screen.
		assertEquals(1002, stored.getIntValue("deviceId"));
	}
}
