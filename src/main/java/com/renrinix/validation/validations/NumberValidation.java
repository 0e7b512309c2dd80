/*
 * Accepts text that parses as a whole number or a dotted decimal and lies within the optional min
 * and max, both inclusive; blank text passes only when not required. Each failing case shows one
 * short toast and returns false.
 */
package com.renrinix.validation.validations;

import android.content.Context;

import com.renrinix.base.BaseActivity;
import com.renrinix.utils.DataConvert;
import com.renrinix.validation.ValidationExecutor;

public class NumberValidation extends ValidationExecutor {

	private String emptyMsg = "该项不能为空";
	private String msg = "输入数据错误";
	private Long min;
	private Long max;
	private boolean required;

	public NumberValidation(Long min, Long max, String emptyMsg, String msg,
			boolean required) {
		super();
		this.min = min;
		this.max = max;
		if (emptyMsg != null)
			this.emptyMsg = emptyMsg;
		if (msg != null)
			this.msg = msg;
		this.required = required;
	}

	private boolean isTextEmpty(String text) {
		// Whitespace-only text counts as empty.
		if (text == null || text.isEmpty()
				|| text.trim().isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Whole numbers beyond the long range, such as twenty nines, fail here and, having no dot, end
	 * up rejected as invalid.
	 */
	private static boolean isLong(String str) {
		boolean bll = false;
		try {
			Long.parseLong(str);
			bll = true;
		} catch (NumberFormatException e) {
		}
		return bll;
	}

	/**
	 * Needs a dot as well as a successful parse, so "1e5" parses but is rejected, while "2.5"
	 * passes.
	 */
	private static boolean isDouble(String str) {
		boolean bll = false;
		try {
			Double.parseDouble(str);
			if (str.contains(".")) {
				bll = true;
			}
		} catch (NumberFormatException e) {
		}
		return bll;
	}

	public static boolean isNumber(String str) {
		return isLong(str) || isDouble(str);
	}

	@Override
	public boolean doValidate(Context context, String text) {
		boolean result = false;

		if (isTextEmpty(text)) {
			if (required)
				BaseActivity.showShortToast(context, emptyMsg);
			else
				result = true;
		} else {
			if (isLong(text)) {
				Long value = DataConvert.toLong(text);
				if (min != null && value < min) {
					BaseActivity.showShortToast(context, msg);
				} else if (max != null && value > max) {
					BaseActivity.showShortToast(context, msg);
				} else
					result = true;
			} else if (isDouble(text)) {
				Double value = DataConvert.toDouble(text);
				// Decimals are compared against the long bounds, so with min 1, "0.5" fails and
				// "1.0" passes.
				if (min != null && value < min.longValue()) {
					BaseActivity.showShortToast(context, msg);
				} else if (max != null && value > max.longValue()) {
					BaseActivity.showShortToast(context, msg);
				} else
					result = true;
			} else {
				BaseActivity.showShortToast(context, msg);
			}
		}
		return result;
	}
}
