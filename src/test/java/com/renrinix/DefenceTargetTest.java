package com.renrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinix.activitys.DefencetargetActivity;
import com.renrinix.activitys.MainActivity;
import com.renrinix.http.HttpNetClient;
import com.renrinix.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page's defence-targets entry: target options, cascading filter menus, device list. */
public class DefenceTargetTest extends AppTestBase {

	private Intent targetsIntent;

	/** Signs in, waits for the home page's customer, taps the targets entry and opens what it starts. */
	private DefencetargetActivity openTargets() {
		MainActivity main = signIn("zhangwei", "123456");
		waitFor(() -> main.findViewById(R.id.ll_customer_info).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.ll_defence_target).performClick();
		targetsIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(DefencetargetActivity.class.getName(), targetsIntent.getComponent().getClassName());
		DefencetargetActivity a;
		// As on a phone, the screen is laid out before the server answers: requests wait for this lock
		synchronized (HttpNetClient.class) {
			a = Robolectric.buildActivity(DefencetargetActivity.class, targetsIntent).setup().get();
		}
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.fl_data_types)).getChildCount() > 0);
		return a;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_data_collects)).getRefreshableView();
	}

	/** The names the device list shows. */
	private static List<String> rows(Activity a) {
		ListView lv = list(a);
		Adapter ad = lv.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++)
			out.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.tv_dc_name)).getText().toString());
		return out;
	}

	/** Taps a filter button and picks a row of the menu it drops down. */
	private static void pick(Activity a, int button, int row) {
		a.findViewById(button).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_list);
		menu.performItemClick(null, row, row);
	}

	private void waitForRows(Activity a, String... expected) {
		waitFor(() -> rows(a).equals(Arrays.asList(expected)));
	}

	@Test
	public void recreatedScreenKeepsOneTargetsPage() {
		ActivityController<DefencetargetActivity> c = Robolectric.buildActivity(DefencetargetActivity.class).setup();
		c.recreate();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_defence_target)).getChildCount());
	}

	@Test
	public void targetOptionsFillMenusInCascadeAndListMatchingDevices() {
		DefencetargetActivity a = openTargets();
		ViewGroup options = a.findViewById(R.id.fl_data_types);
		assertEquals(Arrays.asList("鼠类", "蟑螂", "飞虫", "仓储害虫"), texts(options));
		assertEquals(View.GONE, a.findViewById(R.id.fl_hideView).getVisibility());

		options.getChildAt(0).performClick();
		waitForRows(a, "001", "002", "003");
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_hideView).getVisibility());
		assertEquals("鼠饵站监测|鼠饵站|生产车间", text(a, R.id.sort1) + "|" + text(a, R.id.sort2) + "|" + text(a, R.id.sort3));

		// Another device type picks its first region: 粘鼠板 in 原料仓库 holds C001-NB-001 and -002
		pick(a, R.id.sort2, 1);
		waitForRows(a, "001", "002");
		assertEquals("粘鼠板|原料仓库", text(a, R.id.sort2) + "|" + text(a, R.id.sort3));

		// A product-use method has no device types: the lower menus go blank and the list is the method itself
		pick(a, R.id.sort1, 1);
		waitForRows(a, "灭鼠投药");
		assertEquals("灭鼠投药|防治设备|防治区域", text(a, R.id.sort1) + "|" + text(a, R.id.sort2) + "|" + text(a, R.id.sort3));
		assertFalse(a.findViewById(R.id.sort2).isEnabled());
		assertFalse(a.findViewById(R.id.sort3).isEnabled());

		// Another target starts its own cascade again
		options.getChildAt(2).performClick();
		waitForRows(a, "001", "002");
		assertEquals("灭蝇灯监测|灭蝇灯|生产车间", text(a, R.id.sort1) + "|" + text(a, R.id.sort2) + "|" + text(a, R.id.sort3));
		assertTrue(a.findViewById(R.id.sort3).isEnabled());
	}

	/** A short screen, so that three device rows overflow the list and it can scroll. */
	@Test
	@Config(qualifiers = "h220dp")
	public void scrollingHidesAndShowsOptionsAndBackOrEdgeSwipeCloses() {
		DefencetargetActivity a = openTargets();
		View options = a.findViewById(R.id.fl_data_types);
		View container = a.findViewById(R.id.ll_container);
		((ViewGroup) options).getChildAt(0).performClick();
		waitForRows(a, "001", "002", "003");
		assertTrue(options.getHeight() > 0);

		list(a).scrollListBy(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(-options.getHeight(), container.getTranslationY(), 0.5f);
		list(a).scrollListBy(-10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, container.getTranslationY(), 0.5f);

		a.findViewById(R.id.ib_common_go_back_btn).performClick();
		assertTrue(a.isFinishing());

		DefencetargetActivity b = Robolectric.buildActivity(DefencetargetActivity.class, targetsIntent).setup().get();
		View decor = b.getWindow().getDecorView();
		int y = decor.getHeight() / 2, to = decor.getWidth() * 2 / 3;
		dragAlongX(b::dispatchTouchEvent, 10, y, evenSteps(2, to, (to - 2) / 10));
		assertTrue(b.isFinishing());
	}
}
