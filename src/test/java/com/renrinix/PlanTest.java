/*
 * Tests the plan screens reached from the main screen's options menu. openSelectPlan signs in,
 * opens the plan picker and stores the main activity and the picker's intent in fields. The second
 * test needs both to route the picker's result back. The tests check paging and search in the
 * picker, then the chosen plan's detail, its layout image viewer and its targets screen.
 */
package com.renrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinix.activitys.MainActivity;
import com.renrinix.activitys.PlanDefenceTargetActivity;
import com.renrinix.activitys.PlanDetailActivity;
import com.renrinix.activitys.SelectPlanActivity;
import com.renrinix.activitys.ViewImage;
import com.renrinix.beans.ViewImageBean;
import com.renrinix.config.Config;
import com.renrinix.pulltorefresh.PullToRefreshListView;
import com.renrinix.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The plan screens, reached from the main screen's options menu. */
public class PlanTest extends AppTestBase {

	private MainActivity main;
	private Intent selectIntent;

	/** Signs in, waits for the home page's customer, picks the menu entry and opens what it starts. */
	private SelectPlanActivity openSelectPlan() {
		main = signIn("zhangwei", "123456");
		// Waiting for the customer block keeps the menu from being built before the home page has
		// loaded.
		waitFor(() -> main.findViewById(R.id.ll_customer_info).getVisibility() == View.VISIBLE);
		RoboMenu menu = new RoboMenu(main);
		// RoboMenu is filled by calling onCreateOptionsMenu directly; clickMenuItem then sends the
		// selection through the activity's menu handling.
		main.onCreateOptionsMenu(menu);
		assertEquals("选择计划", menu.findItem(MainActivity.MENU_SELECT_PLAN).getTitle().toString());
		assertTrue(shadowOf(main).clickMenuItem(MainActivity.MENU_SELECT_PLAN));
		selectIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectPlanActivity.class.getName(), selectIntent.getComponent().getClassName());
		SelectPlanActivity s = Robolectric.buildActivity(SelectPlanActivity.class, selectIntent).setup().get();
		// The picker loads its first page asynchronously after setup.
		waitFor(() -> list(s).getAdapter().getCount() > 0);
		return s;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
	}

	/** The plan names the list shows. */
	private static List<String> names(Activity a) {
		ListView lv = list(a);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_plan_name)).getText().toString());
		return out;
	}

	@Test
	public void selectPlanPagesFromZeroUntilShortPageAndSearchRestarts() {
		SelectPlanActivity s = openSelectPlan();
		List<String> first = names(s);
		// A first page holds ten plans.
		assertEquals(10, first.size());
		assertEquals("年度虫害综合防治计划", first.get(0));
		assertEquals("餐厅卫生防虫计划", first.get(9));

		// Pulling up to the last row loads page 1: the two plans left, a short page
		list(s).setSelection(9);
		waitFor(() -> names(s).size() == 12);
		assertEquals(Arrays.asList("生产车间防虫计划", "节假日前专项检查计划"), names(s).subList(10, 12));
		assertEquals(first, names(s).subList(0, 10));

		((EditText) s.findViewById(R.id.et_query_str)).setText("鼠");
		// A search starts again from the first page and replaces the list with the three matching
		// plans.
		s.findViewById(R.id.btn_search).performClick();
		waitFor(() -> names(s).size() == 3);
		assertEquals(Arrays.asList("鼠类专项防治计划", "春季灭鼠计划", "冬季鼠类防控计划"), names(s));
	}

	@Test
	public void chosenPlanIsKeptAndShownWithItsLayoutImageAndTargets() {
		SelectPlanActivity s = openSelectPlan();
		assertEquals("2025-01-06", text(s, R.id.tv_exec_date));
		// Tapping a row finishes the picker with a result, which is delivered to the main screen
		// under the intent it started.
		list(s).getChildAt(0).performClick();
		assertTrue(s.isFinishing());
		shadowOf(main).receiveResult(selectIntent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The chosen plan is kept in Config and also saved to the settings as jsonPlan.
		assertEquals(201, Config.getPlanObj().getIntValue("id"));
		assertTrue(Renrinix.getSetting().getString("jsonPlan", "").contains("年度虫害综合防治计划"));

		// Receiving the picker's result makes the main screen start the plan detail.
		PlanDetailActivity d = openNext(main, PlanDetailActivity.class);
		waitFor(() -> !text(d, R.id.tv_start_time).isEmpty());
		assertEquals("恒丰食品有限公司|王建国|2025-01-01|2025-01-28|4%|92%", text(d, R.id.tv_customer_name) + "|"
				+ text(d, R.id.tv_contact) + "|" + text(d, R.id.tv_start_time) + "|" + text(d, R.id.tv_end_time) + "|"
				+ text(d, R.id.tv_ilt_change_rate) + "|" + text(d, R.id.tv_effect_review_rate));

		// The layout button shows the plan's layout image, which the server holds
		d.findViewById(R.id.btn_layout_image).performClick();
		// peek leaves the intent queued, so openNext can still start the viewer from it.
		Intent viewIntent = shadowOf(d).peekNextStartedActivity();
		ViewImageBean image = ((ArrayList<ViewImageBean>) viewIntent.getSerializableExtra("images")).get(0);
		assertEquals(UrlUtils.createGetImageUrl(null, "plan", 201, "layout"), image.getUrl());
		ViewImage v = openNext(d, ViewImage.class);
		ViewGroup pager = v.findViewById(R.id.vp);
		// The viewer decodes the image asynchronously; its width of 160 shows that the server's
		// layout image was fetched.
		waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals(160, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());

		// The targets button: the plan's targets, the first chosen with its methods, the first chosen
		d.findViewById(R.id.btn_defence_target).performClick();
		PlanDefenceTargetActivity t = openNext(d, PlanDefenceTargetActivity.class);
		ViewGroup targets = t.findViewById(R.id.fl_target_container), methods = t.findViewById(R.id.ll_method_container);
		waitFor(() -> methods.getChildCount() > 0);
		assertEquals(Arrays.asList("鼠类", "蟑螂", "飞虫"), texts(targets));
		assertTrue(((CompoundButton) targets.getChildAt(0)).isChecked());
		assertEquals(Arrays.asList("鼠饵站监测", "灭鼠投药"), texts(methods));
		assertTrue(((CompoundButton) methods.getChildAt(0)).isChecked());

		// Targets are single-choice: choosing the second unchecks the first and reloads the
		// methods, and the first method of the new list is checked by default.
		targets.getChildAt(1).performClick();
		waitFor(() -> texts(methods).equals(Arrays.asList("蟑螂诱捕监测", "蟑螂胶饵施药")));
		assertFalse(((CompoundButton) targets.getChildAt(0)).isChecked());
		assertTrue(((CompoundButton) targets.getChildAt(1)).isChecked());
		assertTrue(((CompoundButton) methods.getChildAt(0)).isChecked());
		assertFalse(((CompoundButton) methods.getChildAt(1)).isChecked());

		// with the server out of reach the targets screen does not stay behind its loading dialog
		Renrinix.setSetting("server", "http://127.0.0.1:1/");
		d.findViewById(R.id.btn_defence_target).performClick();
		openNext(d, PlanDefenceTargetActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
