/*
 * Checks text against an optional pattern, letting blank text pass only when not required; each
 * failure shows a short toast with the empty or invalid message. A null pattern accepts any
 * non-blank text.
 */
package com.renrinix.validation.validations;

import android.content.Context;

import com.renrinix.base.BaseActivity;
import com.renrinix.validation.ValidationExecutor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexValidation extends ValidationExecutor {

	/**
	 * Each constant is anchored with ^ and $, so find in doValidate must cover the whole text.
	 */
	public static final String REGEX_MOBILE = "^[1][358]\\d{9}$";
	public static final String REGEX_EMAIL = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";
	public static final String REGEX_ID_NUMBER = "^[1-9]\\d{5}[1-9]\\d{3}"
			+ "((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";

	private String regex = null;
	private String emptyMsg = "该项不能为空";
	private String invalidMsg = "输入数据错误";
	private boolean required = true;

	public RegexValidation(String regex, String emptyMsg, String invalidMsg,
			boolean required) {
		super();
		this.regex = regex;
		this.emptyMsg = emptyMsg;
		this.invalidMsg = invalidMsg;
		this.required = required;
	}

	private boolean isTextEmpty(String text) {
		if (text == null || text.isEmpty()
				|| text.trim().isEmpty())
			return true;
		else
			return false;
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
			if (regex != null) {
				// The pattern is compiled again on every call.
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(text);
				// find accepts a match anywhere, so a pattern without anchors passes on any
				// matching substring.
				result = m.find();
				if (!result)
					BaseActivity.showShortToast(context, invalidMsg);
			} else
				result = true;
		}

		return result;
	}
}
