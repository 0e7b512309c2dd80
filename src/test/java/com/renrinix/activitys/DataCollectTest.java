/*
 * Drives MainActivity's data-collection page, the second ViewPager page, and the screens its rows,
 * buttons and scanner start, and checks the results against what the server returns through ask.
 * Every test sets the shared main and page fields, through openPage or by signing in itself,
 * before any helper reads them. pickTarget and choose narrow the list through the target tags and
 * the three menus. openRow, scan and open build the next screen from the intent main recorded, and
 * handBack returns that screen's result so the page can update. assertRows retries with idle for
 * up to 15 seconds, so the checks tolerate asynchronous loads.
 */
package com.renrinix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrinix.AppTestBase;
import com.renrinix.R;
import com.renrinix.config.Config;
import com.renrinix.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Data collection: the main screen's second page and the screens it opens. */
public class DataCollectTest extends AppTestBase {

	/**
	 * Set by openPage or by a test that signs in on its own; every helper that touches page or
	 * main needs it set first.
	 */
	private MainActivity main;
	private View page;

	@Test
	public void targetsCascadeThroughMenusAndRowsShowTheirState() {
		openPage();
		// The target tags come in server order; pickTarget taps by text, so the order matters only
		// in this assertion.
		assertEquals(List.of("鼠类", "蟑螂", "飞虫"), texts(types()));
		pickTarget("鼠类");
		// Picking a target fills all three menus with their first entries, and the rows follow the
		// last menu.
		assertEquals("鼠饵站监测/鼠饵站/生产车间", menus());
		assertRows("001 采集", "002 采集", "003 采集");
		// Changing the device type reloads the areas, so the third menu moves to the first area of
		// the new type.
		choose(R.id.sort2, "粘鼠板");
		assertEquals("鼠饵站监测/粘鼠板/原料仓库", menus());
		assertRows("001 采集", "002 采集");
		// a product-use method has no device types: the list loads for target and method alone
		choose(R.id.sort1, "灭鼠投药");
		assertFalse(page.findViewById(R.id.sort2).isEnabled());
		assertRows("灭鼠投药 采集");
		// Switching target drops the earlier menu choices; this target's rows show the collected
		// and cancelled states the server holds.
		pickTarget("飞虫");
		assertRows("001 已采集", "002 已取消");
		choose(R.id.sort3, "员工餐厅");
		assertRows("003 采集");
		pickTarget("蟑螂");
		assertRows("001 采集", "002 采集");
		// The product-use button gains its saved suffix only once a method that has a stored
		// record is chosen.
		assertEquals("产品使用", text(page, R.id.btndruguse));
		choose(R.id.sort1, "蟑螂胶饵施药");
		assertRows("蟑螂胶饵施药 已采集");
		assertEquals("产品使用(已保存)", text(page, R.id.btndruguse));
	}

	@Test
	public void pullDownRefreshesRowsAndButtonsAndReloadResetsThePage() {
		openPage();
		types().getChildAt(0).performClick();
		// Checked both before and after the rows arrive: the label must stay unchanged through the
		// load while nothing is saved.
		assertEquals("处理备注", text(page, R.id.btnpocremark)); // while the list loads
		assertRows("001 采集", "002 采集", "003 采集");
		assertEquals("处理备注", text(page, R.id.btnpocremark));
		tap(page.findViewById(R.id.btnpocremark));
		// The remark screen is only recorded, not opened; its taskId names the remark that is
		// saved on the server directly below.
		String taskId = shadowOf(main).getNextStartedActivity().getStringExtra("taskId");
		// meanwhile the remark is saved and device 001 collected elsewhere
		ask("pcoRemark/savePcoRemark.action", "jsonPcoRemark", "{\"taskId\":" + taskId + ",\"remarkContent\":\"[]\"}");
		collected(1001);
		// A pull-down must pick up both changes made outside the app: the row state and the remark
		// button's label.
		pullDown();
		assertRows("001 已采集", "002 采集", "003 采集");
		assertEquals("处理备注(已保存)", text(page, R.id.btnpocremark));

		// Reload empties the rows and hides the dropdown before the targets come back, hence the
		// wait for three tags.
		tap(page.findViewById(R.id.ib_common_reload_btn));
		assertEquals(View.GONE, page.findViewById(R.id.ddl_hide_lv).getVisibility());
		assertRows();
		waitFor(() -> types().getChildCount() == 3);
	}

	@Test
	public void scannedCodeOpensThatDevicesCollection() {
		openPage();
		// Scanning opens the collection for the device in the code, with no target picked first.
		Activity dc = scan("C001-SB-002");
		assertEquals("002", text(dc, R.id.tv_device_number));
		assertEquals(List.of("饵剂状态", "捕获鼠数", "发现情况"), titles(dc));
	}

	@Test
	public void collectingStoresTheValuesAndMarksThePulsedRow() {
		openPage();
		pickTarget("鼠类");
		Activity dc = openRow(0);
		assertEquals("001 鼠饵站 生产车间 北门内侧墙角", text(dc, R.id.tv_device_number) + " " + text(dc, R.id.tv_device_defence)
				+ " " + text(dc, R.id.tv_defence_areas) + " " + text(dc, R.id.tv_title_desc));
		// Fills one field of each kind: a pick list, a typed number and a multi-tick field.
		pickOption(field(dc, "饵剂状态"), "部分取食");
		field(dc, "捕获鼠数").setText("2");
		tick(field(dc, "发现情况"), "鼠粪", "咬痕");
		tap(dc.findViewById(R.id.btn_submit));
		waitFor(dc::isFinishing);
		// The picked option is stored as "2", not as its title, and totalNum 2 comes from the
		// single count field.
		JSONObject saved = deviceInfo("C001-SB-001").getJSONObject("dataCollect");
		assertEquals(Arrays.asList("2", "2", "鼠粪,咬痕", 2), Arrays.asList(saved.get("baitStatus"), saved.get("ratCount"), saved.get("findings"), saved.get("totalNum")));
		// The result has to reach the page before the row can show its new state and pulse.
		handBack(dc);
		assertRows("001 已采集", "002 采集", "003 采集");
		assertPulsed(0);

		// opened again: the saved values fill the fields, cancelling is hidden, back asks first
		dc = openRow(0);
		assertEquals("部分取食 2 鼠粪,咬痕", field(dc, "饵剂状态").getText() + " " + field(dc, "捕获鼠数").getText() + " " + field(dc, "发现情况").getText());
		assertEquals(View.GONE, dc.findViewById(R.id.btn_cancel_collect).getVisibility());
		// Back on an already collected record does not close the screen; the confirmation dialog's
		// OK is what finishes it.
		dc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dc.isFinishing());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnok));
		assertTrue(dc.isFinishing());
	}

	@Test
	public void everyFieldIsRequiredAndTheTotalCountsNeedTotalFieldsOnly() {
		openPage();
		pickTarget("飞虫");
		choose(R.id.sort3, "员工餐厅");
		assertRows("003 采集");
		Activity dc = openRow(0);
		assertEquals(List.of("家蝇", "蚊子", "其他飞虫", "灯管状态"), titles(dc));
		field(dc, "家蝇").setText("3");
		field(dc, "蚊子").setText("4");
		pickOption(field(dc, "灯管状态"), "正常");
		tap(dc.findViewById(R.id.btn_submit));
		// The one empty field blocks submission, and its title appears in the toast.
		assertEquals("请输入其他飞虫", lastToast());
		assertFalse(dc.isFinishing());
		field(dc, "其他飞虫").setText("5");
		tap(dc.findViewById(R.id.btn_submit));
		waitFor(dc::isFinishing);
		// totalNum is 3 + 4 = 7: the third count field is required but is not added to the total.
		assertEquals(7, deviceInfo("C001-MY-003").getJSONObject("dataCollect").getIntValue("totalNum"));
	}

	@Test
	public void customerChangeResetsThePageAndDevicesOfOtherCustomersOrUnknownNumbersClose() {
		Config.setCustomerObj(null); // static: a customer of an earlier test may still be held
		main = signIn("lina", "654321");
		page = fragmentView(1);
		tap(page.findViewById(R.id.ib_common_reload_btn));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no customer yet: no request, no loading left up
		// Choosing the first customer is what sets off the load of the targets.
		pickCustomer(0);
		waitFor(() -> types().getChildCount() == 3);
		pickTarget("鼠类");
		assertRows("001 采集", "002 采集", "003 采集");
		// Another customer clears the dropdown, the rows and the tags; this second customer ends
		// with no targets.
		pickCustomer(1);
		assertEquals(View.GONE, page.findViewById(R.id.ddl_hide_lv).getVisibility());
		assertRows();
		waitFor(() -> types().getChildCount() == 0);
		// A device of the previous customer and an unknown number both close the collection
		// screen, each with its own toast.
		Activity dc = scan("C001-SB-001");
		assertEquals("该设备不属于当前客户", lastToast());
		assertTrue(dc.isFinishing());
		dc = scan("C001-XX-999");
		assertEquals("设备不存在：C001-XX-999", lastToast());
		assertTrue(dc.isFinishing());
	}

	@Test
	public void cancellingNeedsAReasonAndMarksTheRowCancelled() {
		openPage();
		pickTarget("鼠类");
		Activity dc = openRow(1);
		// Cancelling asks for a reason; OK with the reason empty keeps the dialog open.
		tap(dc.findViewById(R.id.btn_cancel_collect));
		Dialog reason = ShadowDialog.getLatestDialog();
		tap(reason.findViewById(R.id.btnok));
		assertEquals("请输入", lastToast());
		assertTrue(reason.isShowing());
		((EditText) reason.findViewById(R.id.et_description)).setText("饵站被移走");
		tap(reason.findViewById(R.id.btnok));
		waitFor(dc::isFinishing);
		handBack(dc);
		// The cancelled state survives the later refresh, while device 1001, collected outside the
		// app, shows up as collected.
		assertRows("001 采集", "002 已取消", "003 采集");
		collected(1001);
		pullDown();
		assertRows("001 已采集", "002 已取消", "003 采集");
	}

	@Test
	public void problemButtonOpensProblemAddForThatDevice() {
		openPage();
		pickTarget("鼠类");
		Activity dc = openRow(0);
		tap(dc.findViewById(R.id.btn_findProblem));
		Activity add = openNext(dc, ProblemAddActivity.class);
		((EditText) add.findViewById(R.id.et_description)).setText("饵站盖板破损");
		tap(add.findViewById(R.id.btn_submit));
		waitFor(add::isFinishing);
		// Asking for one row of page 1 reads the newest unclosed problem, which must carry device
		// id 1001, the device of row 001.
		JSONObject newest = ask("problem/getUnclosedProblemList.action", "customerId", "101", "page", "1", "rows", "1")
				.getJSONObject("data").getJSONArray("rows").getJSONObject(0);
		assertEquals("饵站盖板破损 1001", newest.getString("description") + " " + newest.getString("deviceId"));
	}

	@Test
	public void productUseFillsTheLastRecordNeedsADrugAndIsStored() {
		openPage();
		pickTarget("鼠类");
		choose(R.id.sort1, "灭鼠投药");
		assertRows("灭鼠投药 采集");
		Activity du = openRow(0);
		// The form opens filled with the last stored record for this method.
		assertEquals("溴敌隆毒饵 XD-2412 0.005% 200 克", text(du, R.id.tv_medicine_radio) + " " + text(du, R.id.et_medicine_number) + " "
				+ text(du, R.id.et_medicine_config) + " " + text(du, R.id.et_medicine_drugAmount) + " " + text(du, R.id.tv_drugUnit));
		tap(du.findViewById(R.id.tv_medicine_radio));
		// The drug picker's popup entries are matched by their name key.
		tapPopupEntry("大隆蜡块", "name");
		((EditText) du.findViewById(R.id.et_medicine_drugAmount)).setText("3");
		tap(du.findViewById(R.id.btn_commit));
		waitFor(du::isFinishing);
		handBack(du);
		assertRows("灭鼠投药 已采集");
		assertEquals("产品使用(已保存)", text(page, R.id.btndruguse));
		// The stored record is read back to check that the picked drug and amount replaced the
		// earlier record.
		JSONObject rec = ask("dataCollect/getDataCollectInfo.action", "customerId", "101", "methodId", "12").getJSONObject("data").getJSONObject("drugRecord");
		assertEquals("大隆蜡块 3 块", rec.getString("drugName") + " " + rec.getString("drugAmount") + " " + rec.getString("drugUnit"));

		// the product-use button opens the chosen method; with no record yet a drug must be chosen
		pickTarget("飞虫");
		// Here the chosen method has no record, so the screen opens empty and commit demands a
		// drug.
		tap(page.findViewById(R.id.btndruguse));
		Activity none = open(shadowOf(main).getNextStartedActivity());
		tap(none.findViewById(R.id.btn_commit));
		assertEquals("请选择", lastToast());
		assertFalse(none.isFinishing());
	}

	@Test
	public void productUseSavedAfterThePageWasClearedMarksOnlyTheButton() {
		openPage();
		pickTarget("鼠类");
		choose(R.id.sort1, "灭鼠投药");
		assertRows("灭鼠投药 采集");
		tap(page.findViewById(R.id.btndruguse));
		// The intent is kept while the page is reloaded; its OK result then reaches an emptied
		// page, so only the button label changes and no row appears.
		Intent use = shadowOf(main).getNextStartedActivity();
		tap(page.findViewById(R.id.ib_common_reload_btn));
		assertRows();
		shadowOf(main).receiveResult(use, Activity.RESULT_OK, null);
		assertEquals("产品使用(已保存)", text(page, R.id.btndruguse));
	}

	@Test
	public void reportLocatesTheFirstUncollectedDeviceInTheList() {
		openPage();
		pickTarget("飞虫");
		// Devices 1001 to 1008 are collected, so the report finds C001-NB-003 uncollected, moves
		// the menus to its type and area, and pulses its row.
		for (int id = 1001; id <= 1008; id++) collected(id);
		tap(page.findViewById(R.id.tv_common_btn_submit));
		waitFor(() -> "设备C001-NB-003本月尚未采集".equals(lastToast()));
		assertEquals("鼠饵站监测/粘鼠板/办公区", menus());
		assertRows("003 采集", "004 采集");
		assertPulsed(0);
	}

	@Test
	public void reportWithAllCollectedSubmitsTheQuestionFormAndClearsThePage() {
		openPage();
		pickTarget("鼠类");
		// Devices 1001 to 1018 apart from 1016 and 1017 are collected; in this state submit opens
		// the report form instead of locating a device.
		for (int id = 1001; id <= 1018; id++) if (id != 1016 && id != 1017) collected(id);
		tap(page.findViewById(R.id.tv_common_btn_submit));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity report = open(shadowOf(main).getNextStartedActivity());
		assertEquals(List.of("服务工时(小时)", "服务人数", "客户满意度", "本月发现的问题"), titles(report));
		tap(report.findViewById(R.id.btnok));
		// On an empty form the toast names the first field's title.
		assertEquals("请输入服务工时(小时)", lastToast());
		field(report, "服务工时(小时)").setText("6");
		field(report, "服务人数").setText("2");
		pickOption(field(report, "客户满意度"), "满意");
		tick(field(report, "本月发现的问题"), "卫生问题");
		tap(report.findViewById(R.id.btnok));
		waitFor(report::isFinishing);
		handBack(report);
		assertEquals("上报成功", lastToast());
		assertEquals(View.GONE, page.findViewById(R.id.tv_common_btn_submit).getVisibility());
		assertEquals(0, types().getChildCount());
		assertRows();
		// the month now counts as reported
		assertEquals(3016, ask("mission/check.action", "customerId", "101").getIntValue("errorCode"));
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in, swipes to the collection page once the home page has bound the customer, waits for its targets. */
	private void openPage() {
		main = signIn("zhangwei", "123456");
		page = fragmentView(1);
		waitFor(() -> types().getChildCount() > 0);
		((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
	}

	/** Picks the customer in that row of the home page's customer list. */
	private void pickCustomer(int row) {
		tap(fragmentView(0).findViewById(R.id.ll_select_customer));
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The picker is built from the recorded intent, and its result is handed back to main by
		// hand, since Robolectric does not carry results between activities on its own.
		Activity select = Robolectric.buildActivity(SelectCustomerActivity.class, pick).setup().get();
		ListView customers = ((PullToRefreshListView) select.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		waitFor(() -> customers.getChildCount() > row);
		customers.getChildAt(row).performClick();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		idle();
	}

	private View fragmentView(int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 1 finds the collection page and 0 the home page.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + position).getView();
	}

	private ViewGroup types() {
		return (ViewGroup) page.findViewById(R.id.fl_data_types);
	}

	private ListView list() {
		return ((PullToRefreshListView) page.findViewById(R.id.lv_data_collects)).getRefreshableView();
	}

	private void pickTarget(String name) {
		// Taps each tag whose text matches; a name that is missing taps nothing and shows up later
		// as a failed assertion.
		for (int i = 0; i < types().getChildCount(); i++)
			if (((TextView) types().getChildAt(i)).getText().toString().equals(name)) tap(types().getChildAt(i));
	}

	private String menus() {
		return text(page, R.id.sort1) + "/" + text(page, R.id.sort2) + "/" + text(page, R.id.sort3);
	}

	/** Opens the menu behind a button and taps the entry with that text. */
	private void choose(int button, String entry) {
		tap(page.findViewById(button));
		tapPopupEntry(entry, "name");
	}

	private void pickOption(TextView field, String title) {
		tap(field);
		tapPopupEntry(title, "title");
	}

	/** Taps the entry of the menu just shown, once its entries have loaded. */
	@SuppressWarnings("unchecked")
	private static void tapPopupEntry(String text, String key) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.menu_list);
		// A one-element array, so the lambda can write back the index it finds.
		int[] at = {-1};
		waitFor(() -> {
			// The adapter is read again on each poll because the entries load later; the last
			// matching index wins.
			for (int i = 0; i < menu.getAdapter().getCount(); i++)
				if (text.equals(((Map<String, Object>) menu.getAdapter().getItem(i)).get(key))) at[0] = i;
			return at[0] >= 0;
		});
		// performItemClick with a null view still calls the list's item click listener with that
		// position and id.
		menu.performItemClick(null, at[0], at[0]);
		idle();
	}

	/** Ticks the options of a check field in its dialog and confirms. */
	private static void tick(TextView field, String... titles) {
		tap(field);
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup options = (ViewGroup) d.findViewById(R.id.Linear_options);
		// Only options whose titles are listed get tapped; the others are left as they were.
		for (int i = 0; i < options.getChildCount(); i++)
			if (Arrays.asList(titles).contains(((TextView) options.getChildAt(i)).getText().toString())) tap(options.getChildAt(i));
		tap(d.findViewById(R.id.btnok));
	}

	private void pullDown() {
		// The downward drag goes to the pull-to-refresh view itself, not to its inner list.
		dragAlongY(page.findViewById(R.id.lv_data_collects)::dispatchTouchEvent, 0, 50, 10, 200, 400);
	}

	/** The rows as the user reads them: the short number or method name, and the visible state button. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListView lv = list();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			// Each row shows one of two buttons, and the visible one carries the state label.
			View button = r.findViewById(R.id.btn_collect).getVisibility() == View.VISIBLE ? r.findViewById(R.id.btn_collect) : r.findViewById(R.id.btn_collected);
			rows.add(text(r, R.id.tv_dc_name) + " " + ((TextView) button).getText());
		}
		return rows;
	}

	private void assertRows(String... expected) {
		// Polls for up to 15 seconds with idle between reads, then asserts once more so that a
		// timeout reports the last rows seen.
		long end = System.currentTimeMillis() + 15000;
		while (!rows().equals(List.of(expected)) && System.currentTimeMillis() < end) idle();
		assertEquals(List.of(expected), rows());
	}

	/** The row scales up and back once: its animation frames run one by one on the main looper. */
	private void assertPulsed(int row) {
		View r = list().getChildAt(row);
		float peak = 1f;
		// Runs 80 single tasks and samples the scale after each one, so the peak must pass 1.05 at
		// some frame of the animation.
		for (int k = 0; k < 80; k++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			peak = Math.max(peak, r.getScaleX());
		}
		assertTrue("row " + row + " pulses", peak > 1.05f);
	}

	/** Taps the row's visible button and opens the screen it starts, loaded. */
	private Activity openRow(int row) {
		waitFor(() -> list().getChildCount() > row);
		View r = list().getChildAt(row);
		tap(r.findViewById(r.findViewById(R.id.btn_collect).getVisibility() == View.VISIBLE ? R.id.btn_collect : R.id.btn_collected));
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** Taps scan, shows the camera a frame holding the QR code, hands the result back and opens the collection. */
	private Activity scan(String code) {
		tap(page.findViewById(R.id.ib_common_scan_btn));
		Intent capture = shadowOf(main).getNextStartedActivity();
		// The capture screen is built from the recorded intent, and its camera's preview callback
		// is fed one frame.
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, capture).setup().get();
		ShadowCamera camera = Shadow.extract(cap.camera);
		camera.invokePreviewCallback(nv21(code));
		// Decoding happens inside the callback, so the screen must already be finishing when it
		// returns.
		assertTrue(cap.isFinishing());
		shadowOf(main).receiveResult(capture, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** A 640x480 NV21 preview frame showing the QR code of the text. */
	private static byte[] nv21(String text) {
		// NV21 is a full Y plane followed by an interleaved chroma plane at quarter resolution:
		// 640 * 480 * 3 / 2 = 460800 bytes, all starting at 128, which is neutral chroma.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		try {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// Only the Y plane is written. The 300x300 code sits at x 170..469 and y 90..389,
			// since 170 = (640 - 300) / 2 and 90 = (480 - 300) / 2; dark modules are 0 and
			// everything else is 255.
			for (int y = 0; y < 480; y++)
				for (int x = 0; x < 640; x++)
					frame[y * 640 + x] = (byte) (x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90) ? 0 : 255);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return frame;
	}

	/** Builds the screen the intent names and waits until it has loaded (its loading dialog gone) or closed. */
	private static Activity open(Intent intent) {
		Activity a;
		try {
			// The class is read from the intent's component, so any screen the page starts can be
			// opened the same way.
			a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Finishing also ends the wait, which covers screens that close themselves while loading.
		waitFor(() -> a.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Hands a finished screen's result back to the main screen, which passes it to the page. */
	private void handBack(Activity done) {
		// The finished screen's own intent is used as the request, to match what main started.
		shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	private static TextView field(Activity a, String title) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_dynamic_container);
		// Rows of the dynamic form are matched by title, and an unknown title fails the test.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (text(rows.getChildAt(i), R.id.tv_title).equals(title)) return (TextView) rows.getChildAt(i).findViewById(R.id.item_text_input);
		throw new AssertionError("no field " + title);
	}

	private static List<String> titles(Activity a) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_dynamic_container);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) titles.add(text(rows.getChildAt(i), R.id.tv_title));
		return titles;
	}

	private static JSONObject deviceInfo(String number) {
		// Reads one device's stored collection for customer 101 by its device number.
		return ask("dataCollect/getDataCollectInfo.action", "customerId", "101", "deviceNumber", number).getJSONObject("data");
	}

	private static void collected(int deviceId) {
		// Saves a minimal record straight on the server, so the page sees it only after a refresh
		// or reload.
		ask("dataCollect/saveDataCollect.action", "jsonDataCollect", "{\"deviceId\":" + deviceId + ",\"customerId\":101}");
	}
}
