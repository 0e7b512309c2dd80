/*
 * Checks five dialog classes by opening each one from a LoginActivity and overriding its callback
 * so that every reported value is added to got. Each test drives the dialog's widgets or buttons
 * through Robolectric, then checks two things: the values got holds, and whether the dialog is
 * still showing. The @Before method builds a fresh activity for each test. JUnit makes a new test
 * instance per test, so got starts empty every time.
 */
package com.renrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.activitys.LoginActivity;
import com.renrinix.dialogs.InputTextDialog;
import com.renrinix.dialogs.SelectDateTimeDialog;
import com.renrinix.dialogs.SelectStartEndDateDialog;
import com.renrinix.dialogs.SingleChoicDialog;
import com.renrinix.dialogs.SingleChoiceDialog2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/** The dialogs no screen opens yet, each opened from an activity of the app as a caller would. */
public class DialogsTest extends AppTestBase {

	/**
	 * Items keyed by "value" and "text"; the test passes those two key names to the dialog, and
	 * the preselected value "2" belongs to the second item.
	 */
	private static final JSONArray TARGETS = JSONArray.parseArray("[{\"value\":\"1\",\"text\":\"鼠类\"},{\"value\":\"2\",\"text\":\"蟑螂\"}]");
	private Activity activity;
	/**
	 * Collects callback arguments in call order, so assertions check both how many calls happened
	 * and their sequence.
	 */
	private final List<Object> got = new ArrayList<>();

	@Before
	public void open() {
		// The dialogs only need a context from a set-up activity, and LoginActivity needs no
		// signed-in state.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void inputTextDialogClosesOnlyWhenInputIsAccepted() {
		InputTextDialog dialog = new InputTextDialog(activity, "12", "数量", InputType.TYPE_CLASS_NUMBER) {
			@Override
			protected boolean onInputOk(String inputStr, View v) {
				got.add(inputStr);
				// Only three-character input is accepted, so the first OK on the prefilled "12" is
				// rejected and the dialog stays open.
				return inputStr.length() == 3;
			}
		}.setInputMaxLength(3);
		dialog.show();
		EditText text = dialog.findViewById(R.id.et_text);
		assertEquals("数量", text.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, text.getInputType());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isShowing());
		// The max length set on the dialog cuts "12345" to "123", so the second OK is accepted and
		// closes the dialog.
		text.setText("12345");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		// The rejected tap still reached onInputOk, which is why got holds both inputs.
		assertEquals(List.of("12", "123"), got);
	}

	@Test
	public void singleChoicDialogChecksSelectedValueAndReportsPick() {
		// The constructor shows the dialog itself; the test never calls show and fetches it as the
		// latest AlertDialog.
		new SingleChoicDialog(activity, "靶标", TARGETS, "value", "text", "2") {
			@Override
			protected void onSelect(String selected, Map<String, Object> item) {
				got.add(selected);
				got.add(item.get("text"));
			}
		};
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		assertEquals("蟑螂", list.getAdapter().getItem(1));
		// The preselected value "2" matches the item at index 1, so that row is checked.
		assertEquals(1, list.getCheckedItemPosition());
		// Tapping row 0 reports its value "1" and the whole item, whose text the callback reads,
		// and the dialog then dismisses.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(List.of("1", "鼠类"), got);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void singleChoiceDialog2ChecksOnlySelectedRowAndOkReportsItsText() {
		JSONArray areas = JSONArray.parseArray("[{\"value\":\"a\",\"text\":\"原料仓库\"},{\"value\":\"b\",\"text\":\"包装车间\"},{\"value\":\"c\",\"text\":\"员工餐厅\"}]");
		// The fourth argument is the preselected object itself (index 2), not a key value.
		SingleChoiceDialog2 dialog = new SingleChoiceDialog2(activity, "选择检查区域", areas, areas.getJSONObject(2)) {
			@Override
			protected void onSelect(String selectedStr, JSONObject selected) {
				got.add(selectedStr);
			}
		};
		assertTrue(dialog.isShowing());
		assertEquals("选择检查区域", ((TextView) dialog.findViewById(R.id.tv_title_dialog)).getText().toString());
		// The list's rows only exist once the main looper has run queued layout work; before this,
		// getChildCount would be 0.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = dialog.findViewById(R.id.lv_options_dialog);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(areas.getJSONObject(i).getString("text"), ((TextView) row.findViewById(R.id.item_tv_text_dialog)).getText().toString());
			// Only the row of the preselected object shows its check mark; the others are
			// INVISIBLE, not GONE.
			assertEquals("row " + i, i == 2 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.item_iv_checked).getVisibility());
		}
		// OK reports the selected row's text, here "员工餐厅", rather than its value "c".
		dialog.findViewById(R.id.btnok_dialog).performClick();
		assertEquals(List.of("员工餐厅"), got);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void selectDateTimeDialogGivesWholeMinutesAndClearsOrCancels() {
		class Pick extends SelectDateTimeDialog {
			Pick(boolean canClear) {
				// The start time has 45 seconds, so the test can show that the result drops them;
				// canClear decides what the negative button does.
				super(activity, null, new GregorianCalendar(2024, 2, 5, 9, 30, 45).getTime(), canClear);
			}
			@Override public void onSelect(Date date) { got.add(date); }
			@Override public void onClear() { got.add("clear"); }
		}
		Pick dialog = new Pick(false);
		dialog.show();
		// Without clearing, the negative button is a plain cancel.
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		((DatePicker) dialog.findViewById(R.id.date)).updateDate(2024, 5, 1);
		((TimePicker) dialog.findViewById(R.id.time)).setCurrentHour(14);
		// Only date and hour change, so the minute 30 is kept while the seconds go: 9:30:45
		// becomes 14:30:00.
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(List.of(new GregorianCalendar(2024, 5, 1, 14, 30).getTime()), got);
		assertFalse(dialog.isShowing());

		Pick clearing = new Pick(true);
		clearing.show();
		// With canClear set, the negative button calls onClear; its entry sits at index 1 because
		// the first dialog already added a date.
		tap(clearing.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("clear", got.get(1));
	}

	@Test
	public void selectStartEndDateDialogDropsTimeOfDay() {
		// Both arguments carry a time of day, and the first is later than the second.
		SelectStartEndDateDialog dialog = new SelectStartEndDateDialog(activity,
				new GregorianCalendar(2024, 2, 5, 15, 20).getTime(), new GregorianCalendar(2024, 2, 1, 8, 0).getTime()) {
			@Override
			public void onSelect(Date startDate, Date endDate) {
				got.add(startDate);
				got.add(endDate);
			}
		};
		dialog.show();
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Both dates come back at midnight of their own day, in the order given, with no
		// reordering even though start is after end.
		assertEquals(List.of(new GregorianCalendar(2024, 2, 5).getTime(), new GregorianCalendar(2024, 2, 1).getTime()), got);
		assertFalse(dialog.isShowing());
	}
}
