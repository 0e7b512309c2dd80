/*
 * Runs NumberValidation and EqualOtherValidation through TextValidator on EditTexts built on a
 * LoginActivity, the same path that screens take. check resets the toast shadow, validates one
 * field and asserts that passing and showing no toast agree. Each expectation is therefore either
 * "ok" or the exact toast text. The cases pin down the bounds, decimals and signs, blank and empty
 * input, and the default messages.
 */
package com.renrinix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.renrinix.activitys.LoginActivity;
import com.renrinix.validation.TextValidator;
import com.renrinix.validation.ValidationExecutor;
import com.renrinix.validation.ValidationModel;
import com.renrinix.validation.validations.EqualOtherValidation;
import com.renrinix.validation.validations.NumberValidation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The validators no screen uses yet, run on an activity's fields through TextValidator as screens run theirs. */
public class ValidatorsTest extends AppTestBase {

	private Activity activity;

	@Before
	public void open() {
		// A fresh activity for each test gives the fields a context and gives the toasts somewhere
		// to appear.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Validates text in one field; returns the toast shown, or "ok" when it passes without one. */
	private String check(ValidationExecutor executor, String text) {
		EditText field = new EditText(activity);
		field.setText(text);
		// Reset so that lastToast sees only this validation's toast, not one left by an earlier
		// check.
		ShadowToast.reset();
		boolean pass = new TextValidator(activity).add(new ValidationModel(field, executor)).validate();
		// A failure must come with a toast and a pass without one; the checked text serves as the
		// assertion message.
		assertEquals(text, pass, lastToast() == null);
		return pass ? "ok" : lastToast();
	}

	@Test
	public void numberValidationTakesWholeOrDecimalNumbersWithinBounds() {
		// The bounds 0 and 10 are inclusive: 10 and 0 pass, while 10.5 and -0.5 fail. 1e1 is
		// refused even though it equals 10. With a null third argument, a blank entry gets the
		// default empty-field toast rather than the range message.
		NumberValidation count = new NumberValidation(0L, 10L, null, "数量应在0到10之间", true);
		assertEquals("ok", check(count, "10"));
		assertEquals("ok", check(count, "9.5"));
		assertEquals("ok", check(count, "0"));
		assertEquals("数量应在0到10之间", check(count, "11"));
		assertEquals("数量应在0到10之间", check(count, "10.5"));
		assertEquals("数量应在0到10之间", check(count, "-1"));
		assertEquals("数量应在0到10之间", check(count, "-0.5"));
		assertEquals("数量应在0到10之间", check(count, "1e1"));
		assertEquals("数量应在0到10之间", check(count, "abc"));
		assertEquals("该项不能为空", check(count, " "));

		// With no bounds and the last argument false, empty input and a negative decimal pass. A
		// non-number gets the default error toast, because the fourth argument is null.
		NumberValidation optional = new NumberValidation(null, null, "必填", null, false);
		assertEquals("ok", check(optional, ""));
		assertEquals("ok", check(optional, "-123456789.25"));
		assertEquals("输入数据错误", check(optional, "12a"));
	}

	@Test
	public void equalOtherValidationComparesWithTheOtherField() {
		EditText password = new EditText(activity);
		password.setText("Abc123");
		// The comparison is case-sensitive and reads the other field's text when it validates, so
		// changing password changes the outcome; a null message falls back to a default toast.
		EqualOtherValidation same = new EqualOtherValidation(password, "两次输入的密码不一致");
		assertEquals("ok", check(same, "Abc123"));
		assertEquals("两次输入的密码不一致", check(same, "abc123"));
		password.setText("abc123");
		assertEquals("ok", check(same, "abc123"));
		assertEquals("输入不一致", check(new EqualOtherValidation(password, null), "abc"));
	}
}
